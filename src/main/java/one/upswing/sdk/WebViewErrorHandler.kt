/*
 * Handles web view load errors in three cases, tried in order. A page outside the web app base URL
 * gets a retry error state that reloads that URL, and the error is reported. An ignored error code
 * while online triggers a silent reload, up to two of them, before an error state is shown.
 * Anything else is only reported.
 */
package one.upswing.sdk

import one.upswing.sdk.webviewcore.webclient.WebViewErrorData

internal class WebViewErrorHandler(
    private val fragment: UpswingWebViewFragment,
) : (WebViewErrorData) -> Unit {
    override fun invoke(data: WebViewErrorData) {
        val webViewBaseUrl = fragment.webAppBaseUrl
        when {
            data.currentUrl.startsWith(webViewBaseUrl, ignoreCase = true).not() -> {
                fragment.showErrorState(data.errorMsg, "Retry again") {
                    // Retry reloads the failed URL itself, not the base page.
                    UpswingWebViewFragment.reloadWebView(fragment, data.currentUrl)
                }
                data.toString()
                fragment.requireContext()
                data.toString()
                fragment.reportWebViewError(data)
            }
            // Reached only for URLs under the base URL, since the first branch catches all others.
            fragment.ignoredErrorCodes.contains(data.errorCode) &&
                NetworkConnectivity.isConnected(fragment.requireContext()) -> {
                // Counts 0 and 1 allow a reload, and at 2 the error state shows;
                // OnWebViewSuccessRef resets the count to 0.
                if (fragment.pendingRequestCount < 2) {
                    val url = data.currentUrl
                    // Empties the current document before loading the failed URL again.
                    fragment.webView?.loadUrl("javascript:document.open();document.close();")
                    fragment.webView?.loadUrl(url)
                    fragment.pendingRequestCount++
                } else {
                    data.toString()
                    fragment.showErrorState(data.errorMsg, "Retry again") {
                        // Retry here goes through the fragment's retry-with-progress path, not a
                        // plain reload.
                        fragment.retryWebAndShowProgressLayer()
                    }
                    fragment.reportWebViewError(data)
                }
            }
            else -> {
                fragment.reportWebViewError(data)
            }
        }
    }
}
