/*
 * Wires the referral screen's actions. A redeem tap navigates to the UPI step and carries the
 * available balance in the arguments. The history adapter only ever appends rows and reports each
 * tap through a callback the screen assigns. ReferralPopup shows one history entry in a plain
 * dialog. The adapter never clears earlier rows, so appending the same page twice lists its rows
 * twice.
 */
package com.app.core.referral

import ai.meltabex.android.R
import ai.meltabex.android.data.referral.ReferralItemResponse.Referrals.History
import ai.meltabex.android.data.referral.ReferralRewardResponse
import ai.meltabex.android.referral.InviteFriendsFragment
import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView

/** Redeem: the available balance goes to a UPI id, picked next. */
class RedeemClickListener(private val fragment: InviteFriendsFragment, private val response: ReferralRewardResponse) : View.OnClickListener {
    /**
     * The balance travels under "key_amount" with whatever type availableBalance has, so the UPI
     * destination must read that same key and type.
     */
    override fun onClick(v: View?) =
        fragment.navController().navigate(R.id.referralUpiFragment, bundleOf("key_amount" to response.availableBalance))
}

/** The referral history rows (date, description, amount earned); a tap tells (view, position, item). */
class ReferralHistoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Defaults to a no-op, so taps before the screen assigns it do nothing; the Any argument is
     * always the tapped History.
     */
    var onItemClick: (View, Int, Any) -> Unit = { _, _, _ -> }
    private val items = mutableListOf<History>()

    /**
     * New rows go after the existing ones, and the whole list redraws rather than just the
     * inserted range.
     */
    fun append(list: List<History>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_referral_history, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<TextView>(R.id.tvHistoryDescription).text = item.description
        holder.itemView.findViewById<TextView>(R.id.tvHistoryDate).text = item.date
        holder.itemView.findViewById<TextView>(R.id.tvHistoryAmount).text = item.earnedAmount
        // The position is read when the tap happens, not when the row was bound, so a moved row
        // reports its current item; NO_POSITION (a row being removed) drops the tap.
        holder.itemView.setOnClickListener { if (holder.adapterPosition != RecyclerView.NO_POSITION) onItemClick(it, holder.adapterPosition, items[holder.adapterPosition]) }
    }
}

/** The details of one referral. */
object ReferralPopup {
    fun showPopUp(item: History, context: Context?) {
        // A null context returns before anything is built, so no dialog appears; the title is the
        // earned amount, and the message stacks description, date and campaign period on three
        // lines.
        AlertDialog.Builder(context ?: return).setTitle(item.earnedAmount)
            .setMessage("${item.description}\n${item.date}\n${item.campaignPeriod}")
            .setPositiveButton(android.R.string.ok, null).show()
    }
}
