/*
 * Shows categories as rows and highlights the row at selectedPosition, with -1 meaning none is
 * selected. A tap moves the selection, redraws every row so the old highlight clears, and then
 * passes the tapped category to the listener. A null listener leaves taps changing only the
 * highlight.
 */
package core.app.common.home.categories

import ai.meltabex.android.data.model.Category
import ai.meltabex.android.home.RowHolder
import android.graphics.Color
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** The categories to pick from; the selected one is marked. */
class CategoryAdapter : RecyclerView.Adapter<RowHolder>() {
    val items = mutableListOf<Category>()
    /**
     * Public and mutable, and setCategories does not reset it, so after a new list the same index
     * stays highlighted.
     */
    var selectedPosition = -1
    private var listener: ((Category) -> Unit)? = null

    fun setCategories(categories: List<Category>) {
        items.clear()
        items.addAll(categories)
        notifyDataSetChanged()
    }

    fun setOnCategoryClickListener(listener: (Category) -> Unit) { this.listener = listener }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RowHolder(parent)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        holder.bind(items[position].name, null)
        holder.itemView.setBackgroundColor(if (position == selectedPosition) Color.parseColor("#DCE8FC") else Color.TRANSPARENT)
        holder.itemView.setOnClickListener {
            // Read when the tap happens, so the index matches the row's current place in the list.
            selectedPosition = holder.bindingAdapterPosition
            notifyDataSetChanged()
            // Called after the redraw has been requested, with the category at the new selection.
            listener?.invoke(items[selectedPosition])
        }
    }
}
