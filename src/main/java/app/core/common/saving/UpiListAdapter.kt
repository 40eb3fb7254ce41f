/*
 * Keeps an in-memory list of UPI id strings for a RecyclerView, adds ids one at a time, and
 * reports each tap with the id.
 */
package app.core.common.saving

import ai.meltabex.android.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The UPI ids the auto-save can be paid from; a tap picks one. */
class UpiListAdapter : RecyclerView.Adapter<UpiListAdapter.Holder>() {
    private val upis = mutableListOf<String>()
    var onItemClick: (View, Int, String) -> Unit = { _, _, _ -> }

    fun addUpi(upi: String) {
        // A duplicate is ignored, so adding the same id twice leaves one row and sends no
        // notification.
        if (upi in upis) return
        upis.add(upi)
        // The new id is always last, so only that position is announced.
        notifyItemInserted(upis.size - 1)
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_upi, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = upis[position]
        /**
         * The position is read at tap time, not at bind, so a moved row reports its current id. A
         * tap on a row being removed (NO_POSITION) is dropped.
         */
        holder.text.setOnClickListener { if (holder.bindingAdapterPosition != RecyclerView.NO_POSITION) onItemClick(it, holder.bindingAdapterPosition, upis[holder.bindingAdapterPosition]) }
    }

    override fun getItemCount() = upis.size
}
