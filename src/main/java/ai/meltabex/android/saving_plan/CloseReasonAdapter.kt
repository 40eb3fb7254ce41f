/*
 * An adapter shows close reasons as radio buttons inflated from item_close_reason. Each button is
 * checked according to its ReasonItem's isSelected flag. A tap only passes the view, position and
 * item to onItemClick, so any change to the checked state has to come from the caller updating the
 * items and redrawing the list.
 */
package ai.meltabex.android.saving_plan

import ai.meltabex.android.R
import ai.meltabex.android.model.reason.ReasonItem
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** The reasons to close a plan; a tap hands the item on. */
class CloseReasonAdapter : RecyclerView.Adapter<CloseReasonAdapter.Holder>() {
    /**
     * The item passed on is the ReasonItem itself; its type is Any, so a listener has to cast it.
     */
    var onItemClick: (View, Int, Any) -> Unit = { _, _, _ -> }
    /**
     * The list holds Any, but binding casts every element to ReasonItem, so any other element
     * throws ClassCastException. Assigning a new list does not notify the adapter.
     */
    var items: List<Any> = listOf()

    class Holder(val button: RadioButton) : RecyclerView.ViewHolder(button)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // A LinearLayoutManager is added only when the RecyclerView has none, so a manager set in
        // the layout or in code is kept.
        if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_close_reason, parent, false) as RadioButton)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position] as ReasonItem
        holder.button.text = item.reason
        holder.button.isChecked = item.isSelected
        holder.button.setOnClickListener { onItemClick(it, holder.adapterPosition, item) }
    }
}
