package ai.meltabex.android.saving_plan

import ai.meltabex.android.common.model.TransactionItem
import ai.meltabex.android.util.formatDate
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Date

/** A plan's transactions: what, when and how much. */
class PlanTransactionsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: List<TransactionItem> = emptyList()

    fun setItems(list: List<TransactionItem>) { items = list; notifyDataSetChanged() }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(TextView(parent.context).apply { setPadding(32, 16, 32, 16) }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder.itemView as TextView).text = "${item.description}  ${item.amount.asRupee()}  ${Date(item.createdOn).formatDate("dd MMM yyyy")}"
    }
}
