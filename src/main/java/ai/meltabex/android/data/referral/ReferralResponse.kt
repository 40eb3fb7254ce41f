/*
 * Holds one user's referral record: its code and type, share links and texts, and creation and
 * modification times as Long values.
 */
package ai.meltabex.android.data.referral

import androidx.annotation.Keep

@Keep
data class ReferralResponse(
    val channelLink: String,
    val createdOn: Long,
    val descrription: String,
    val id: String,
    val lastModifiedOn: Long,
    val neoUserId: String,
    val refferalCode: String,
    val refferalType: String,
    val shortUrl: String,
    val userShareDescription: String,
)
