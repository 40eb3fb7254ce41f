/*
 * Looks up the add-funds source list screen's back button and list from an inflated root, and
 * prepares the list for vertical layout before any adapter is given.
 */
package app.common.core.databinding

import ai.meltabex.android.R
import ai.meltabex.android.saving_plan.create.SavingPlanAddFundsSourceListFragment
import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** The data binding of fragment_saving_plan_add_funds_source_list. */
class SavingPlanAddFundsSourceListBinding private constructor(root: View) : ViewDataBinding(root) {
    val ivBack: View = root.findViewById(R.id.ivBack)
    /**
     * The layout manager is set during construction, because a RecyclerView without one lays out
     * no items even after it gets an adapter.
     */
    val rvSources: RecyclerView = root.findViewById<RecyclerView>(R.id.rvSources).apply { layoutManager = LinearLayoutManager(root.context) }
    /**
     * Starts null; bind does not set it.
     */
    var fragment: SavingPlanAddFundsSourceListFragment? = null

    companion object {
        @JvmStatic
        fun bind(view: View) = SavingPlanAddFundsSourceListBinding(view)
    }
}
