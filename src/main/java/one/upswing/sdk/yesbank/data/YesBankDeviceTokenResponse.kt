/*
 * Carries a device token result whose token and reference number are non-null.
 */
package one.upswing.sdk.yesbank.data

internal data class YesBankDeviceTokenResponse(
    val result: String,
    val statusCode: String,
    val deviceToken: String,
    val yppReferenceNumber: String
)
