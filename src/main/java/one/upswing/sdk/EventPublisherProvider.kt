package one.upswing.sdk

import android.webkit.WebView
import com.google.gson.Gson
import one.upswing.sdk.yesbank.data.YesBankErrorResponse

/**
 * Sends SDK events to the page in the WebView: each is dispatched on `window` as a DOM
 * `CustomEvent` named after the event, with the JSON payload as its `detail`.
 */
internal class EventPublisherProvider(val fragment: UpswingWebViewFragment, private val webView: WebView?) {
    val gson = Gson()

    fun publish(eventName: SdkEvent, payload: String) {
        val script = "window.dispatchEvent(new CustomEvent('${eventName.name}', {detail: $payload}));"
        webView?.post { webView.evaluateJavascript(script, null) }
    }

    fun publishYesBankError(error: YesBankErrorResponse) =
        publish(SdkEvent.YES_BANK_TOKEN_GENERATION_FAILED, gson.toJson(error))

    fun logPermissionResult(result: PermissionResult) =
        publish(SdkEvent.PERMISSION_REQUEST_RESULT, gson.toJson(mapOf("status" to result.name)))

    fun reportLaunchFailure() = publish(SdkEvent.CHROME_NOT_AVAILABLE, "{}")
}

/** Device lock / biometric passed. */
internal class AuthSuccessCallback(private val bridge: JsBridge) : () -> Unit {
    override fun invoke() = bridge.analyticsLogger.publish(SdkEvent.USER_PASSED_DEVICE_LOCK, "{}")
}

/** Device lock / biometric cancelled or unavailable. */
internal class AuthErrorCallback(private val bridge: JsBridge) : (String) -> Unit {
    override fun invoke(message: String) = bridge.analyticsLogger.publish(
        SdkEvent.USER_CANCELED_DEVICE_LOCK, bridge.analyticsLogger.gson.toJson(mapOf("error" to message))
    )
}

/** A wrong biometric was offered. */
internal class AuthFailureCallback(private val bridge: JsBridge) : (String) -> Unit {
    override fun invoke(message: String) = bridge.analyticsLogger.publish(
        SdkEvent.USER_DEVICE_LOCK_AUTH_FAILED, bridge.analyticsLogger.gson.toJson(mapOf("error" to message))
    )
}
