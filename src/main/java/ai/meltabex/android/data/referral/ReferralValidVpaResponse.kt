/*
 * Gson parses a JSON record into this class, binding each property to the key in its
 * SerializedName annotation.
 */
package ai.meltabex.android.data.referral

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops the shrinker from renaming the class that Gson reads reflectively.
 */
@Keep
data class ReferralValidVpaResponse(
    @SerializedName("createdOn") val createdOn: Long,
    @SerializedName("id") val id: String,
    @SerializedName("isActive") val isActive: Boolean,
    @SerializedName("isVerified") val isVerified: Boolean,
    @SerializedName("lastModifiedOn") val lastModifiedOn: Long,
    @SerializedName("name") val name: String,
    @SerializedName("neoUserId") val neoUserId: String,
    @SerializedName("vpaEncryption") val vpaEncryption: String,
    @SerializedName("vpaId") val vpaId: String
)
