/*
 * Gson-parsed JSON that pairs a pastDays count with a list of vpaIds strings.
 */
package ai.meltabex.android.data.referral

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class VpaListResponse(
    @SerializedName("pastDays") val pastDays: Int,
    @SerializedName("vpaIds") val vpaIds: List<String>
)
