/*
 * Drives the home summary RecyclerView. It keeps its own copy of the NudgeItem list, binds every
 * kind into the same RowHolder, and routes taps to the SummaryListener, or to onRetry for error
 * rows. updateItems replaces the whole list and redraws, while removeItem drops one row with a
 * removal animation. Each bind first clears old listeners, because holders are reused across row
 * kinds.
 */
package app.core.main.home

import ai.meltabex.android.data.creditoption.Credit
import ai.meltabex.android.home.RowHolder
import ai.meltabex.android.util.formatCurrency
import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.core.main.data.model.SmartTip

/** The home summary's rows; taps go to the [listener]. */
class SummaryAdapter(private val listener: SummaryListener, private val context: Context?) : RecyclerView.Adapter<RowHolder>() {

    /**
     * The host implements these. This adapter calls only a few of them directly.
     */
    interface SummaryListener {
        fun openBudgetTab(isKnowAbtEnable: Boolean)
        fun openDashboardTab()
        fun startSavingPlanFlow()
        fun onAccountClicked(accountNumber: String, balance: Double, bankName: String, bankImage: String, id: Long, accountType: String, isVerified: Boolean)
        fun onSmartTipClicked(smartTip: SmartTip)
        fun onSmartTipShown(smartTip: SmartTip)
        fun onWellnessScoreClicked()
        fun onNudgeAction(nudge: NudgeItem.CtaNudge, isOptional: Boolean, flowType: Int)
        fun openSavingPlansTab()
        fun openPersonalizedTab()
        fun showCreditDetails(credit: Credit)
        fun showBalanceNotCalculatedDialog()
        fun clearViewCache()
    }

    /**
     * Public, but change it through updateItems or removeItem so the RecyclerView is notified.
     */
    val items = mutableListOf<NudgeItem>()
    /**
     * A no-op by default, so a retry tap does nothing until the host sets it.
     */
    var onRetry: () -> Unit = {}

    /**
     * The list is copied, so later edits to the caller's list show only after another call. That
     * is why the observers pass the fragment's nudges again after each change.
     */
    fun updateItems(list: List<NudgeItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun removeItem(item: NudgeItem) {
        // Uses equals, which is identity for most row kinds and field equality for CtaNudge. An
        // absent item is ignored.
        val index = items.indexOf(item)
        if (index >= 0) {
            items.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    /**
     * One holder type is used for every row, since there is no getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = RowHolder(parent)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        // Cleared first because a reused holder may still carry the last row's handlers, such as a
        // dismissible nudge's long press.
        holder.itemView.setOnClickListener(null)
        holder.itemView.setOnLongClickListener(null)
        holder.action.setOnClickListener(null)
        when (val item = items[position]) {
            is NudgeItem.SectionHeader -> holder.bind(item.title, null)
            is NudgeItem.BalanceNudge -> {
                // Accounts are joined one per line as "bank number: balance". A negative balance
                // marks one not worked out and shows as --.
                holder.bind(item.accounts.joinToString("\n") { "${it.bankName} ${it.accountNumber}: " + if (it.balance < 0) "--" else it.balance.formatCurrency() },
                    "This month: in ${item.credit.toDouble().formatCurrency()}, out ${item.debit.toDouble().formatCurrency()}")
                holder.itemView.setOnClickListener {
                    // Only the first account opens, and with no accounts the tap does nothing.
                    val account = item.accounts.firstOrNull() ?: return@setOnClickListener
                    if (account.balance < 0) listener.showBalanceNotCalculatedDialog()
                    else listener.onAccountClicked(account.accountNumber, account.balance, account.bankName, account.bankImage, account.id, account.accountType, account.isVerified)
                }
            }
            is NudgeItem.SavingsNudge -> holder.bind("Saved ${item.amount.toDouble().formatCurrency()}", null, "VIEW PLANS")
                .action.setOnClickListener { listener.openSavingPlansTab() }
            is NudgeItem.SmartTipsNudge -> {
                // Only the first tip is shown, so the list must not be empty.
                val tip = item.tips.first()
                holder.bind(tip.title, tip.category, "VIEW").action.setOnClickListener { listener.onSmartTipClicked(tip) }
                // Reported on every bind, so scrolling the row back into view reports it again.
                listener.onSmartTipShown(tip)
            }
            is NudgeItem.EmptyTipsNudge -> holder.bind("No tips yet", "Tips show here as we learn your spends")
            is NudgeItem.WellnessScoreNudge -> holder.bind("Wellness score ${item.score}", null, "CHECK")
                .action.setOnClickListener { listener.onWellnessScoreClicked() }
            is NudgeItem.ErrorNudge -> holder.bind(item.message, null, "RETRY").action.setOnClickListener { onRetry() }
            is NudgeItem.CtaNudge -> {
                // Tapping the action reports isOptional true with flow type 0.
                holder.bind(item.title, item.description, item.ctaText).action.setOnClickListener { listener.onNudgeAction(item, true, 0) }
                // A long press on a dismissible nudge reports false with flow type 1 and returns
                // true to consume the event.
                if (item.isDismissible) holder.itemView.setOnLongClickListener { listener.onNudgeAction(item, false, 1); true }
            }
        }
    }
}
