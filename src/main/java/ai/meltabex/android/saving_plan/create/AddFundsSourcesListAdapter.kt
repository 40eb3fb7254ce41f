/*
 * Lists payment sources as plain text rows and reports clicks with the row's text. Attaching the
 * adapter to a RecyclerView builds a default list: the bank entry, the UPI ids kept in shared
 * preferences, then an add-UPI entry. If submitList or reset was called first, it skips this and
 * uses the lists the caller supplies.
 */
package ai.meltabex.android.saving_plan.create

import ai.meltabex.android.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Where money for a plan comes from: the bank account, the UPI ids used before, or a new UPI id;
 * or (the mutual funds' first save) the sources handed in with submitList.
 */
class AddFundsSourcesListAdapter : RecyclerView.Adapter<AddFundsSourcesListAdapter.Holder>() {
    /**
     * Both click callbacks fire on each click, onItemClick first.
     */
    var onItemClick: (View, Int, String) -> Unit = { _, _, _ -> }
    var onLoadingChanged: (Boolean) -> Unit = {}
    var onItemClicked: (View, Int, String) -> Unit = { _, _, _ -> }
    var onProgressChanged: (Boolean) -> Unit = {}
    /**
     * Once true, attaching no longer rebuilds the default list; initItems leaves it unchanged.
     */
    private var handedIn = false
    private var items = listOf<String>()
    private var context: Context? = null

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun initItems() { items = emptyList(); notifyDataSetChanged() }

    fun submitList(list: List<String>) { handedIn = true; items = list; onProgressChanged(false); notifyDataSetChanged() }

    /**
     * Empties the list and reports progress as running until submitList supplies items.
     */
    fun reset() { handedIn = true; items = listOf(); onProgressChanged(true); notifyDataSetChanged() }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        if (handedIn) return
        val c = recyclerView.context
        context = c
        onLoadingChanged(true)
        // Saved ids come sorted between the fixed entries: ids z@bank and a@bank give bank,
        // a@bank, z@bank, then add a UPI id.
        items = listOf(c.getString(R.string.icici_bank)) + savedVpas(c) + c.getString(R.string.add_a_upi_id)
        notifyDataSetChanged()
        onLoadingChanged(false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = items[position]
        holder.text.setOnClickListener {
            // A row being removed has no position, so its click is dropped.
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            onItemClick(it, holder.adapterPosition, items[holder.adapterPosition])
            onItemClicked(it, holder.adapterPosition, items[holder.adapterPosition])
        }
    }

    override fun getItemCount() = items.size

    companion object {
        private fun prefs(context: Context) = context.getSharedPreferences("saving_plan_upi", Context.MODE_PRIVATE)
        /**
         * With the empty default, a missing key gives an empty list.
         */
        fun savedVpas(context: Context) = prefs(context).getStringSet("vpas", emptySet())!!.sorted()
        /**
         * The ids are a set, so saving one twice keeps it once; apply writes in the background.
         */
        fun saveVpa(context: Context, vpa: String) = prefs(context).edit().putStringSet("vpas", savedVpas(context).toSet() + vpa).apply()
    }
}
