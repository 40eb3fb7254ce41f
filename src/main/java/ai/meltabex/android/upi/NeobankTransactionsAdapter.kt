package ai.meltabex.android.upi

import ai.meltabex.android.data.model.TransactionItem
import ai.meltabex.android.util.formatAmount
import ai.meltabex.android.util.formatDate
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Date

/**
 * The rows of a date range, newest first. Pages are merged in as they arrive (a row already shown stays
 * once); showing the last row asks for the next page once per list size, with [onItemClick] (true) while it loads.
 */
class NeobankTransactionsAdapter : RecyclerView.Adapter<NeobankTransactionsAdapter.Row>() {

    var onItemClick: (Boolean) -> Unit = {}
    var onLoadMore: () -> Unit = {}
    private var items = listOf<TransactionItem>()
    private var requestedAt = -1

    class Row(view: View) : RecyclerView.ViewHolder(view)

    fun clear() {
        items = emptyList()
        requestedAt = -1
        notifyDataSetChanged()
    }

    /** True when every row of [list] is shown already; a page came back either way, so the foot indicator goes. */
    fun isSameList(list: List<TransactionItem>): Boolean {
        onItemClick(false)
        return items.containsAll(list)
    }

    fun submitList(list: List<TransactionItem>) {
        items = (items + list).distinctBy { it.id }.sortedByDescending { it.timestamp }
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Row(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun onBindViewHolder(holder: Row, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<TextView>(android.R.id.text1).text = item.description
        holder.itemView.findViewById<TextView>(android.R.id.text2).text =
            (if (item.type == "CREDIT") "+ " else "- ") + formatAmount(item.amount) + " · " + Date(item.timestamp).formatDate("dd MMM ''yy")
        if (position == items.size - 1 && requestedAt != items.size) {
            requestedAt = items.size
            onItemClick(true)
            onLoadMore()
        }
    }
}
