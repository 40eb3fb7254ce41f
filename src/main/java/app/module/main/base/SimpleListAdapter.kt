package app.module.main.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of T, one row of [layoutId] (root view V) each, filled by [bind]; a tap on a row tells
 * (view, position, item). H names the row's extra state (none in the rows here).
 */
abstract class SimpleListAdapter<T, V : View, H>(private val layoutId: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var itemClickListener: (View, Int, T) -> Unit = { _, _, _ -> }
    private val items = mutableListOf<T>()

    abstract fun bind(view: V, item: T)

    fun setItems(list: List<T>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun addItem(item: T) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {}

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bind(holder.itemView as V, items[position])
        holder.itemView.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION && pos < items.size) itemClickListener(it, pos, items[pos])
        }
    }
}
