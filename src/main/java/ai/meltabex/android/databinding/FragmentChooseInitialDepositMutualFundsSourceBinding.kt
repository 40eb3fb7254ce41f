/*
 * Finds the source list once and gives it a LinearLayoutManager right away, so the screen only has
 * to set an adapter.
 */
package ai.meltabex.android.databinding

import ai.meltabex.android.R
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** View binding of fragment_choose_initial_deposit_mutual_funds_source (generated code, hand-written). */
class FragmentChooseInitialDepositMutualFundsSourceBinding(val root: View) {
    val rvSources: RecyclerView = root.findViewById<RecyclerView>(R.id.rvSources).apply { layoutManager = LinearLayoutManager(root.context) }
    /**
     * Stays null until the screen calls setFragment, the only way to set it from outside.
     */
    var fragment: Fragment? = null; private set
    fun setFragment(value: Fragment) { fragment = value }

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentChooseInitialDepositMutualFundsSourceBinding(view)
    }
}
