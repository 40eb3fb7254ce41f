/*
 * Carries a reward title and description, an integer pending balance, and counts of pending,
 * saving and failed plans.
 */
package ai.meltabex.android.data.referral

import androidx.annotation.Keep

@Keep
data class PendingRewardResponse(
    val descriptions: String,
    val pendingBalance: Int,
    val pendingPlanCount: Int,
    val savingPlanCount: Int,
    val failedPlanCount: Int,
    val title: String
)
