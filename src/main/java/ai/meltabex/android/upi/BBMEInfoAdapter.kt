/*
 * A list adapter of text rows, each with an icon at the start, filled one item at a time through
 * add.
 */
package ai.meltabex.android.upi

import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView

/**
 * icon is a drawable resource id.
 */
class InfoItem(val text: String, @DrawableRes val icon: Int)

/** The explainer's rows: each text with its picture at the start. */
class BBMEInfoAdapter : RecyclerView.Adapter<BBMEInfoAdapter.Row>() {

    private val items = mutableListOf<InfoItem>()

    class Row(val text: TextView) : RecyclerView.ViewHolder(text)

    fun add(item: InfoItem) {
        items.add(item)
        // Only the new last row is notified, so rows already shown are not rebound.
        notifyItemInserted(items.size - 1)
    }

    override fun getItemCount() = items.size

    /**
     * Each row is a bare TextView built in code; the padding values are pixels, not dp.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Row(TextView(parent.context).apply {
        compoundDrawablePadding = 24
        setPadding(24, 24, 24, 24)
    })

    override fun onBindViewHolder(holder: Row, position: Int) {
        holder.text.text = items[position].text
        // Relative drawables put the icon at the start edge, which is the right side in
        // right-to-left layouts.
        holder.text.setCompoundDrawablesRelativeWithIntrinsicBounds(items[position].icon, 0, 0, 0)
    }
}
