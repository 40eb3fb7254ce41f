/*
 * Describes a user's reward token with Long creation, modification and expiry values and an
 * expired flag.
 */
package ai.meltabex.android.data.wellness

import androidx.annotation.Keep

@Keep
data class UserRewardToken(
    val createdOn: Long,
    val expiry: Long,
    val id: String,
    val isExpired: Boolean,
    val lastModifiedOn: Long,
    val neoUserId: String,
    val token: String
)
