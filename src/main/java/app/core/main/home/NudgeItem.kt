/*
 * The kinds of row the home summary list can hold. Being sealed lets a when over them name every
 * kind. Most are plain classes compared by identity; only CtaNudge is a data class, compared by
 * its fields.
 */
package app.core.main.home

import ai.meltabex.android.data.model.Account
import app.core.main.data.model.SmartTip

/** The rows of the home summary. */
sealed class NudgeItem {
    /**
     * Also used for the greeting, which ProfileObserver finds by a title starting with Hi.
     */
    class SectionHeader(val title: String) : NudgeItem()

    /** The bank accounts and cards, with this month's credits and debits read from SMS. */
    class BalanceNudge(val accounts: MutableList<Account>, var credit: Int, var debit: Int) : NudgeItem()

    /**
     * Mutable so the amount can change in place, but the adapter still has to be told to redraw.
     */
    class SavingsNudge(var amount: Int) : NudgeItem() {
        fun updateAmount(amount: Int) { this.amount = amount }
    }

    class SmartTipsNudge(val tips: List<SmartTip>) : NudgeItem()

    class EmptyTipsNudge : NudgeItem()

    class WellnessScoreNudge(val score: Int) : NudgeItem()

    class ErrorNudge(val message: String) : NudgeItem()

    /**
     * As a data class, two nudges with the same fields are equal, so SummaryAdapter.removeItem
     * also finds an equal copy.
     */
    data class CtaNudge(
        val id: String,
        val title: String,
        val description: String,
        val ctaText: String,
        val deepLink: String,
        val imageUrl: String?,
        val neoSavingPlanId: String?,
        val priority: Int,
        val type: String,
        val backgroundColor: String?,
        val textColor: String?,
        val createdAt: String?,
        val expiresAt: String?,
        val isDismissible: Boolean
    ) : NudgeItem() {
        /**
         * Another name for id, with no stored field of its own.
         */
        val nudgeId get() = id
    }
}
