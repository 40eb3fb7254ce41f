/*
 * Gson model for an exit load status reply; only exitLoadInfo is nullable and mutable, so it can
 * change after parsing.
 */
package ai.meltabex.android.data.neo_saving_plan

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ExitLoadStatusResponse(
    @SerializedName("exitLoad") val exitLoad: String,
    @SerializedName("popUpFlag") val popUpFlag: String,
    @SerializedName("waitingDaysToAvoidFee") val waitingDaysToAvoidFee: Int,
    @SerializedName("exitLoadInfo") var exitLoadInfo: String?,
)
