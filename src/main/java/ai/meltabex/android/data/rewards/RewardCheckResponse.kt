/*
 * Gson maps a JSON object onto these properties by their Kotlin names, since none carries
 * SerializedName.
 */
package ai.meltabex.android.data.rewards

import androidx.annotation.Keep

/**
 * Renaming any property changes the JSON key it expects.
 */
@Keep
data class RewardCheckResponse(
    val amount: Int,
    val cashbackText: String,
    val createdOn: Long,
    val expiryDateTime: Long,
    val id: String,
    val imageUrlLink: String,
    val index: Int,
    val lastModifiedOn: Long,
    val neoUserId: String,
    val rewardConfig: RewardConfig,
    val rewardId: String,
    val rewardType: String,
    val status: String,
    val viewText: String
)
