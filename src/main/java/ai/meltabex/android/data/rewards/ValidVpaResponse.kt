/*
 * Holds a VPA record read from JSON: its ids, active and verified flags, and creation and change
 * times as Long values.
 */
package ai.meltabex.android.data.rewards

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ValidVpaResponse(
    @SerializedName("createdOn")
    val createdOn: Long,
    @SerializedName("id")
    val id: String,
    @SerializedName("isActive")
    val isActive: Boolean,
    @SerializedName("isVerified")
    val isVerified: Boolean,
    @SerializedName("lastModifiedOn")
    val lastModifiedOn: Long,
    @SerializedName("neoUserId")
    val neoUserId: String,
    @SerializedName("vpaId")
    val vpaId: String
)
