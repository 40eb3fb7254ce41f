/*
 * Shows a list of items as single text rows, each row showing the item's toString.
 */
package ai.meltabex.android.saving_plan.adapter

import ai.meltabex.android.R
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** The reasons a KYC application was rejected, one line each. */
class ReasonsAdapter : RecyclerView.Adapter<ReasonsAdapter.Holder>() {
    /**
     * Untyped, so setItems accepts any list; a null item shows as the text null.
     */
    private var items = listOf<Any?>()

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun setItems(list: List<*>) { items = list; notifyDataSetChanged() }

    /**
     * Sets a vertical linear layout manager only when the list has none.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    }

    override fun getItemCount() = items.size

    /**
     * The item layout's root must be a TextView, or this cast throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_add_funds_source, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) { holder.text.text = items[position].toString() }
}
