package ai.meltabex.android.saving_plan.create

import ai.meltabex.android.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The payment sources to add money from, one label each; a tap hands the label on. */
class AddFundsSourcesListAdapter : RecyclerView.Adapter<AddFundsSourcesListAdapter.Holder>() {
    var onItemClicked: (View, Int, String) -> Unit = { _, _, _ -> }
    var onProgressChanged: (Boolean) -> Unit = {}
    private var items = listOf<String>()

    class Holder(val label: TextView) : RecyclerView.ViewHolder(label)

    fun submitList(list: List<String>) { items = list; onProgressChanged(false); notifyDataSetChanged() }

    fun reset() { items = listOf(); onProgressChanged(true); notifyDataSetChanged() }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_add_funds_source, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.label.text = items[position]
        holder.label.setOnClickListener { onItemClicked(it, position, items[position]) }
    }
}
