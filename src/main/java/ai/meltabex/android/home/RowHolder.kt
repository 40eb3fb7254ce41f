package ai.meltabex.android.home

import ai.meltabex.android.R
import ai.meltabex.android.util.visibleOrGone
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A list row of the home screens: a title, a line of detail and an optional action (tvDismiss). */
class RowHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_row, parent, false)) {

    val title: TextView = itemView.findViewById(R.id.tvRowTitle)
    val desc: TextView = itemView.findViewById(R.id.tvRowDesc)
    val action: TextView = itemView.findViewById(R.id.tvDismiss)

    fun bind(title: String, desc: String?, action: String? = null): RowHolder {
        this.title.text = title
        this.desc.text = desc
        this.desc.visibleOrGone(!desc.isNullOrEmpty())
        this.action.text = action
        this.action.visibleOrGone(action != null)
        return this
    }
}

/** A plain list adapter over [items], each bound by [bind]. */
open class RowAdapter<T>(var items: List<T> = emptyList(), private val bind: RowHolder.(T) -> Unit) :
    RecyclerView.Adapter<RowHolder>() {

    fun submit(list: List<T>) {
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RowHolder(parent)

    override fun onBindViewHolder(holder: RowHolder, position: Int) = holder.bind(items[position])

    override fun getItemCount() = items.size
}
