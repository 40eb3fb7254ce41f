/*
 * Models a referral history reply as nested data classes: a wrapper holds a Referrals block with a
 * list of History entries and three counts.
 */
package ai.meltabex.android.data.referral

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ReferralItemResponse(
    @SerializedName("referrals") val referrals: Referrals,
) {
    @Keep
    data class Referrals(
        @SerializedName("history") val history: List<History>,
        @SerializedName("totalSize") val totalSize: Int,
        @SerializedName("referralCount") val referralCount: Int,
        @SerializedName("savingPlanCount") val savingPlanCount: Int
) {
        /**
         * color reads the descriptionColor key and is the only nullable field here.
         */
        @Keep
        data class History(
            @SerializedName("campaignPeriod") val campaignPeriod: String,
            @SerializedName("date") val date: String,
            @SerializedName("description") val description: String,
            @SerializedName("earnedAmount") val earnedAmount: String,
            @SerializedName("id") val id: String,
            @SerializedName("ledgerId") val ledgerId: String,
            @SerializedName("neoUserId") val neoUserId: String,
            @SerializedName("descriptionColor") val color: String?,
    )

    }

}
