/*
 * List pieces for the transaction screens: the filter model, a paged transaction list and a row of
 * chosen filters. Both adapters draw stock Android list layouts through one holder that only
 * inflates. They report taps through callback properties, which do nothing until set.
 */
package ai.meltabex.android.home

import ai.meltabex.android.data.account.create.Transaction
import ai.meltabex.android.util.formatAmount
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** One filter: a header, a duration option or a transaction-type option. */
sealed class FilterItem(val id: String, val label: String, var isSelected: Boolean) {
    /**
     * This one takes label before id, the reverse of the other two subclasses, so pass its
     * arguments by name.
     */
    class FilterHeaderItem(label: String, id: String, isSelected: Boolean) : FilterItem(id, label, isSelected)
    class FilterOptionItem(id: String, label: String, isSelected: Boolean) : FilterItem(id, label, isSelected)
    class FilterTypeOptionItem(id: String, label: String, isSelected: Boolean) : FilterItem(id, label, isSelected)
}

private class TextHolder(parent: ViewGroup, layout: Int) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))

/** The transactions of an account, a page at a time: the last row asks for the next page. */
class HomeSpendingTransactionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = mutableListOf<Transaction>()
    var onLoadMore: () -> Unit = {}
    var onItemSelected: (View, Int, Transaction) -> Unit = { _, _, _ -> }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Appends the page after the items already held; an empty page changes nothing and triggers no
     * redraw.
     */
    fun addItems(page: List<Transaction>) {
        if (page.isEmpty()) return
        items.addAll(page)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        TextHolder(parent, android.R.layout.simple_list_item_2)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<TextView>(android.R.id.text1).text = "${item.merchant}  ${item.amount.formatAmount()}"
        holder.itemView.findViewById<TextView>(android.R.id.text2).text = "${item.date} · ${item.category}"
        holder.itemView.setOnClickListener { onItemSelected(it, position, item) }
        // Binding the last row asks for more, e.g. with 20 items, binding position 19 calls
        // onLoadMore. This runs on every bind of that row, so the callback can run more than once
        // before the next page arrives.
        if (position == items.size - 1) onLoadMore()
    }
}

/** The chosen filters in a row; tapping one removes it. */
class HorizontalFilterAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = mutableListOf<FilterItem>()
    var onItemSelected: (View, Int, FilterItem) -> Unit = { _, _, _ -> }

    fun clear() = items.clear()

    /**
     * Appends to the current filters. To replace them, call clear first: clear itself does not
     * notify, and the redraw here covers both steps.
     */
    fun setItems(filters: List<FilterItem>) {
        items.addAll(filters)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        TextHolder(parent, android.R.layout.simple_list_item_1)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder.itemView as TextView).text = "${item.label} ✕"
        holder.itemView.setOnClickListener { onItemSelected(it, position, item) }
    }
}
