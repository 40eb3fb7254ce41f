/*
 * Gson maps JSON keys onto these fields through SerializedName values that match the property
 * names.
 */
package one.upswing.sdk.yesbank.data

import com.google.gson.annotations.SerializedName

/**
 * Only deviceToken and yppReferenceNumber are declared nullable.
 */
internal data class JsResponseYesBankDeviceToken(
    @SerializedName("status")
    val status: String,
    @SerializedName("statusCode")
    val statusCode: String,
    @SerializedName("deviceToken")
    val deviceToken: String?,
    @SerializedName("yppReferenceNumber")
    val yppReferenceNumber: String?,
    @SerializedName("isBindingComplete")
    val isBindingComplete: Boolean,
    @SerializedName("msg")
    val msg: String
)
