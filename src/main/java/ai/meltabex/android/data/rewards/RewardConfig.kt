/*
 * Holds a reward's identifier and status flags as immutable data that is kept intact through code
 * shrinking.
 */
package ai.meltabex.android.data.rewards

import androidx.annotation.Keep

@Keep data class RewardConfig(
    val expireForNewUser: Boolean,
    val isCampaign: Boolean,
    val isNotActive: Boolean,
    val retainForOldUser: Boolean,
    val rewardId: String
)
