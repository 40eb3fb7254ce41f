/*
 * Gson maps a JSON object onto these properties through their SerializedName keys, so a Kotlin
 * rename leaves the JSON key unchanged.
 */
package ai.meltabex.android.data.rewards

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Gson fills fields reflectively, so a key missing from the JSON can leave a non-null property
 * null.
 */
@Keep
data class ClaimRewardResponse(
    @SerializedName("amount") val amount: Int,
    @SerializedName("cashbackText") val cashbackText: String,
    @SerializedName("createdOn") val createdOn: Long,
    @SerializedName("expiryDateTime") val expiryDateTime: Long,
    @SerializedName("id") val id: String,
    @SerializedName("lastModifiedOn") val lastModifiedOn: Long,
    @SerializedName("neoUserId") val neoUserId: String,
    @SerializedName("references") val references: String,
    @SerializedName("rewardId") val rewardId: String,
    @SerializedName("rewardType") val rewardType: String,
    @SerializedName("status") val status: String,
    @SerializedName("viewText") val viewText: String
)
