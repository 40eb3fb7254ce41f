/*
 * Looks up the amount-and-duration screen's views once, when it is constructed from an already
 * inflated root, and exposes them as fields, with the view model attached afterwards by the
 * caller.
 */
package app.client.android.ui

import ai.meltabex.android.R
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/** The data binding of fragment_saving_amount_and_duration. */
class FragmentSavingAmountAndDurationBinding private constructor(root: View) : ViewDataBinding(root) {
    /**
     * Every lookup runs in the constructor, so the root must contain each id; a missing one yields
     * null and fails the non-null property at construction.
     */
    val tvSavingAmountTitle: TextView = root.findViewById(R.id.tvSavingAmountTitle)
    val tvInstallment: TextView = root.findViewById(R.id.tvInstallment)
    val rvDuration: RecyclerView = root.findViewById(R.id.rvDuration)
    val btnNext: Button = root.findViewById(R.id.btnNext)
    val layoutCustomDuration: View = root.findViewById(R.id.layoutCustomDuration)
    /**
     * Starts null; bind does not set it.
     */
    var viewModel: SavingPlanViewModel? = null

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentSavingAmountAndDurationBinding(view)
    }
}
