/*
 * A generic RecyclerView adapter draws each item as a plain padded TextView chip, with its text
 * supplied by the subclass's label, and keeps one selected item. A tap first stores the item as
 * selected, and the setter redraws the whole list so the previous chip loses its highlight. Only
 * then does the tap pass the view, position and item to onItemClick.
 */
package ai.meltabex.android.saving_plan

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Choices shown as chips; a tap selects one (highlighted) and calls [onItemClick]. */
abstract class ChipAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = ArrayList<T>()
    /**
     * Selection compares by equals, so equal items all show as selected; null selects none. Any
     * assignment redraws every chip, even when the value is unchanged.
     */
    var selected: T? = null
        set(value) { field = value; notifyDataSetChanged() }
    var onItemClick: (View, Int, T) -> Unit = { _, _, _ -> }

    abstract fun label(item: T): String

    /**
     * The adapter's own list is refilled from the caller's list, so later changes to the caller's
     * list do not show until setItems is called again.
     */
    fun setItems(list: List<T>) { items.clear(); items.addAll(list); notifyDataSetChanged() }
    /**
     * Only the new last row is redrawn; existing chips keep their selection state.
     */
    fun add(item: T) { items.add(item); notifyItemInserted(items.size - 1) }
    fun clear() { items.clear(); notifyDataSetChanged() }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(TextView(parent.context).apply { setPadding(32, 16, 32, 16) }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder.itemView as TextView).apply {
            text = label(item)
            // The chip's selected state is set first because the background and text colours below
            // read isSelected.
            isSelected = item == selected
            setBackgroundColor(if (isSelected) Color.parseColor("#1A73E8") else Color.parseColor("#EEF1F5"))
            setTextColor(if (isSelected) Color.WHITE else Color.BLACK)
            // adapterPosition is read when the tap happens, not when the row is bound, so it
            // follows moves made since binding.
            setOnClickListener { selected = item; onItemClick(it, holder.adapterPosition, item) }
        }
    }
}
