package one.upswing.sdk.yesbank.data

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * A device-token request from the page. The client id and secret are the YES Bank SDK's key and
 * encryption key; [otherData] is a JSON object that may carry `simSlot`, `mobileNumber` and
 * `serviceName` for the SIM-binding SMS.
 */
data class YesBankRequestDataWrapper(
    val otherData: String?,
    val txnId: String?,
    val environment: String,
    val clientId: String,
    val clientSecret: String,
    val requestedAt: String,
    val supportsRawLib: Boolean = false
) {
    private val extras: JsonObject =
        runCatching { JsonParser.parseString(otherData).asJsonObject }.getOrDefault(JsonObject())

    private fun extra(name: String, default: String) = extras.get(name)?.takeIf { it.isJsonPrimitive }?.asString ?: default

    val key get() = clientId
    val encryptionKey get() = clientSecret
    val simSlot get() = extra("simSlot", "0")
    val partnerReferenceNumber get() = txnId ?: requestedAt
    val mobileNumber get() = extra("mobileNumber", "")
    val serviceName get() = extra("serviceName", environment)
    val showLoader get() = !supportsRawLib
}

internal data class YesBankSendOutwardSMSResponse(val result: String, val statusCode: String)
