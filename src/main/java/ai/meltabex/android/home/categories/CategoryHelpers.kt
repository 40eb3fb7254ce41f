/*
 * Paged transaction lists for one category and for the uncategorised spends, plus the observers
 * and the click listener the two screens use. The observers pass each new PagedList to showPage,
 * which submits it to the screen's adapter and stops the pull-to-refresh spinner. The shared diff
 * callback lets the adapter match rows by transaction id when a new list arrives.
 */
package ai.meltabex.android.home.categories

import ai.meltabex.android.R
import ai.meltabex.android.data.model.Category
import ai.meltabex.android.data.model.Transactions
import ai.meltabex.android.home.RowHolder
import ai.meltabex.android.util.formatCurrency
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

private object TransactionDiff : DiffUtil.ItemCallback<Transactions.Transaction>() {
    /**
     * The same id means the same transaction; contents are compared with equals.
     */
    override fun areItemsTheSame(a: Transactions.Transaction, b: Transactions.Transaction) = a.id == b.id
    override fun areContentsTheSame(a: Transactions.Transaction, b: Transactions.Transaction) = a == b
}

/** A category's transactions, a page at a time. */
open class SpendsPagedListAdapter : PagedListAdapter<Transactions.Transaction, RowHolder>(TransactionDiff) {
    var onItemClick: (Transactions.Transaction) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RowHolder(parent)

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        // A null item is a placeholder not yet loaded, so its row is left as it is.
        val t = getItem(position) ?: return
        bind(holder, t, position)
        holder.itemView.setOnClickListener { onItemClick(t) }
    }

    open fun bind(holder: RowHolder, t: Transactions.Transaction, position: Int) {
        // An IGNORED status adds a marker, giving date, amount, then "  (ignored)"; any other
        // status shows only the date and amount.
        holder.bind(t.displayName(), "${t.date()}  ${t.amount().formatCurrency()}" + if (t.status() == "IGNORED") "  (ignored)" else "")
    }
}

/** The uncategorised spends; the row at [expanded] lists the categories to pick from. */
class UncategorisedSpendAdapter(private val categories: List<Category>) : SpendsPagedListAdapter() {
    override fun bind(holder: RowHolder, t: Transactions.Transaction, position: Int) {
        // With categories Food and Travel, the expanded row's action reads "Food · Travel". Other
        // rows pass null, which RowHolder.bind hides.
        holder.bind(t.displayName(), "${t.date()}  ${t.amount().formatCurrency()}",
            if (position == expanded) categories.joinToString(" · ") { it.name } else null)
    }

    /**
     * expanded lives in the companion, so every UncategorisedSpendAdapter shares one value. It
     * starts at 0, so the first row shows the category list until reset moves it.
     */
    companion object {
        var expanded = 0
            private set

        fun reset(position: Int) { expanded = position }
    }
}

private fun <F : androidx.fragment.app.Fragment> F.showPage(listId: Int, list: PagedList<Transactions.Transaction>?) {
    // An observer can fire while the fragment has no view; the page is skipped then.
    view ?: return
    (requireView().findViewById<RecyclerView>(listId).adapter as? SpendsPagedListAdapter)?.submitList(list)
    // Both screens use this one refresh layout id.
    requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayoutTransactions).isRefreshing = false
}

class CategoryTransactionObserver(private val fragment: CategoryDetailsFragment) : Observer<PagedList<Transactions.Transaction>> {
    override fun onChanged(list: PagedList<Transactions.Transaction>?) = fragment.showPage(R.id.rvTransactions, list)
}

class UncategorisedTransactionObserver(private val fragment: UncategorisedSpendFragment) : Observer<PagedList<Transactions.Transaction>> {
    override fun onChanged(list: PagedList<Transactions.Transaction>?) = fragment.showPage(R.id.rvUncategorisedTransactions, list)
}

/** A tapped spend is given a category on the recategorize screen. */
class UncategorisedItemClickListener(private val fragment: UncategorisedSpendFragment) : (Transactions.Transaction) -> Unit {
    override fun invoke(t: Transactions.Transaction) =
        NavHostFragment.findNavController(fragment).navigate(R.id.fragmentRecategorizeTransaction, bundleOf("key_transaction" to t))
}
