/*
 * Gson-mapped pair of an application's ID and name, read from matching JSON keys.
 */
package one.upswing.sdk.upiintent.data

import com.google.gson.annotations.SerializedName

internal data class AvailableApp(
    @SerializedName("applicationId") val applicationId: String,
    @SerializedName("applicationName") val applicationName: String,
)
