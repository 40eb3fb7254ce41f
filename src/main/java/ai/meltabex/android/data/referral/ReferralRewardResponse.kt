/*
 * Carries a user's referral reward figures as Double amounts, with a monthly cap, an exceeding
 * flag with its info text, and an Int pendingBalance.
 */
package ai.meltabex.android.data.referral

import androidx.annotation.Keep

@Keep
data class ReferralRewardResponse(
    val availableBalance: Double,
    val currentMonthRewardEarning: Double,
    val currentMonthRewardClaimed: Double,
    val maxRewardPerMonth: Double,
    val neoUserId: String,
    val processingBalance: Double,
    val totalClaimedAmount: Double,
    val exceeding: Boolean,
    val exceedInfoText: String,
    val pendingBalance: Int,
)
