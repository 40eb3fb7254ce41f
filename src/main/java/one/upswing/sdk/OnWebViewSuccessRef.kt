package one.upswing.sdk

import android.view.View

/**
 * On success, shows the web view, hides the error layout, and resets pendingRequestCount, so
 * WebViewErrorHandler's silent-reload allowance starts over.
 */
internal class OnWebViewSuccessRef(private val fragment: UpswingWebViewFragment) : () -> Unit {
    override fun invoke() {
        fragment.webView?.visibility = View.VISIBLE
        fragment.errorLayout?.visibility = View.GONE
        fragment.pendingRequestCount = 0
    }
}
