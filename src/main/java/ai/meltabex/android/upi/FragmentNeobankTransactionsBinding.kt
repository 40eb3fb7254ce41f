/*
 * Looks up the transactions screen's views once, when bound, and holds them as fields for the
 * fragment to use.
 */
package ai.meltabex.android.upi

import ai.meltabex.android.R
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** The data binding of fragment_neobank_transactions. */
class FragmentNeobankTransactionsBinding private constructor(val root: View) {
    var lifecycleOwner: LifecycleOwner? = null
    /**
     * Each view must be in the layout, because the fields are non-null and a missing id fails
     * bind.
     */
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val rvNeobankTransactions: RecyclerView = root.findViewById(R.id.rvNeobankTransactions)
    val progressBar: View = root.findViewById(R.id.progressBar)
    val srlNeobankTransactionsSwipeRefresh: SwipeRefreshLayout = root.findViewById(R.id.srlNeobankTransactionsSwipeRefresh)

    companion object {
        // The constructor is private, so bind on an inflated root is the only way to get a
        // binding.
        @JvmStatic
        fun bind(view: View) = FragmentNeobankTransactionsBinding(view)
    }
}
