/*
 * Models one referral claim record mapped through Gson: amounts as Double, timestamps as Long,
 * identifiers and status as String, plus a processed flag.
 */
package ai.meltabex.android.data.referral

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ReferralClaimResponse(
    @SerializedName("balanceAmount") val balanceAmount: Double,
    @SerializedName("claimedAmount") val claimedAmount: Double,
    @SerializedName("claimedVPA") val claimedVPA: String,
    @SerializedName("createdOn") val createdOn: Long,
    @SerializedName("id") val id: String,
    @SerializedName("lastModifiedOn") val lastModifiedOn: Long,
    @SerializedName("neoUserId") val neoUserId: String,
    @SerializedName("pendingAmount") val pendingAmount: Double,
    @SerializedName("processed") val processed: Boolean,
    @SerializedName("rewardId") val rewardId: String,
    @SerializedName("status") val status: String,
    @SerializedName("transactionAmount") val transactionAmount: Double
)
