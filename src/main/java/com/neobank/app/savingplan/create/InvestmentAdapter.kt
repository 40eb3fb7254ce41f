/*
 * Lists InvestmentDetail items by name. submit replaces the whole content with a private copy and
 * redraws every row. A row tap and its Edit tap send the same position and item to onItemClick;
 * only the view argument (the row or tvEdit) tells them apart. activity is stored for callers and
 * not used by the adapter itself.
 */
package com.neobank.app.savingplan.create

import ai.meltabex.android.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import shared.app.main.data.plan.InvestmentDetail

/** The instruments to choose from; a row's tap or its "Edit" (R.id.tvEdit) goes to [onItemClick]. */
class InvestmentAdapter : RecyclerView.Adapter<InvestmentAdapter.Holder>() {
    /**
     * Defaults to a no-op, so taps do nothing until the screen assigns a handler.
     */
    var onItemClick: (View, Int, InvestmentDetail) -> Unit = { _, _, _ -> }
    var activity: FragmentActivity? = null
    private val items = mutableListOf<InvestmentDetail>()

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Clearing before adding copies the items, so later changes to the caller's list do not appear
     * until the next submit.
     */
    fun submit(list: List<InvestmentDetail>) { items.clear(); items.addAll(list); notifyDataSetChanged() }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_investment_type, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<TextView>(R.id.tvName).text = item.name
        // The position is captured at bind time; since submit redraws every row, it stays current
        // after each submit.
        holder.itemView.setOnClickListener { onItemClick(it, position, item) }
        holder.itemView.findViewById<View>(R.id.tvEdit).setOnClickListener { onItemClick(it, position, item) }
    }
}
