/*
 * Models one daily-challenge reward record as immutable Gson-mapped data, with the reward's full
 * configuration nested inside it. Each @SerializedName pins a JSON key, so renaming a Kotlin
 * property leaves the wire format unchanged.
 */
package ai.meltabex.android.data.rewards

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Inside this class the name RewardConfig means the nested class below, not the top-level
 * RewardConfig in this package, so rewardConfig is read with the nested fields.
 */
@Keep data class RewardsDailyChallengeResponse(@SerializedName("challengeCompletionText") val challengeCompletionText: String, @SerializedName("challengeEndDate") val challengeEndDate: Long, @SerializedName("challengePendingText") val challengePendingText: String, @SerializedName("challengeStartDate") val challengeStartDate: Long, @SerializedName("challengeStatus") val challengeStatus: String, @SerializedName("challengeType") val challengeType: String, @SerializedName("createdOn") val createdOn: Long, @SerializedName("id") val id: String, @SerializedName("isClosed") val isClosed: Boolean, @SerializedName("lastModifiedOn") val lastModifiedOn: Long, @SerializedName("neoUserId") val neoUserId: String, @SerializedName("rewardConfig") val rewardConfig: RewardConfig, @SerializedName("rewardId") val rewardId: String, @SerializedName("rewardType") val rewardType: String) {
    @Keep data class RewardConfig(@SerializedName("amount") val amount: Double, @SerializedName("cashbackText") val cashbackText: String, @SerializedName("challengeDurationType") val challengeDurationType: String, @SerializedName("challengeType") val challengeType: String, @SerializedName("days") val days: Int, @SerializedName("expireForNewUser") val expireForNewUser: Boolean, @SerializedName("id") val id: String, @SerializedName("index") val index: Int, @SerializedName("isDummyStatus") val isDummyStatus: String, @SerializedName("isNotActive") val isNotActive: Boolean, @SerializedName("max") val max: Double, @SerializedName("min") val min: Double, @SerializedName("retainForOldUser") val retainForOldUser: Boolean, @SerializedName("rewardId") val rewardId: String, @SerializedName("rewardType") val rewardType: String, @SerializedName("transactionsPerWeek") val transactionsPerWeek: Int, @SerializedName("viewText") val viewText: String)
}
