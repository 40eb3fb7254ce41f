/*
 * Groups one WebView error's method name, code, message, description and page URL.
 */
package one.upswing.sdk.webviewcore.webclient

internal data class WebViewErrorData(
    val methodName: String,
    val errorCode: Int,
    val errorMsg: String,
    val errorDesc: String,
    val currentUrl: String
)
