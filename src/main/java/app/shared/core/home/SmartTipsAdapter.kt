package app.shared.core.home

import app.shared.core.wellness.score.RowsAdapter

/** A smart tip from the server: a short advice and the app route it leads to. */
class SmartTip(val id: String, val title: String, val deepLink: String, val category: String)

/** The smart tips, each row [screenWidth] wide (its title hidden where [hideText]). */
class SmartTipsAdapter(private val screenWidth: Int, private val hideText: Boolean = false) :
    RowsAdapter<SmartTip>({ if (hideText) "" else it.title }) {

    var tipClickListener: ((SmartTip) -> Unit)? = null

    init {
        itemClickListener = { _, tip, _ -> tipClickListener?.invoke(tip) }
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        super.onBindViewHolder(holder, position)
        holder.itemView.layoutParams.width = screenWidth
    }
}
