package one.upswing.sdk

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import one.upswing.sdk.webviewcore.webclient.WebViewErrorData

/**
 * The SDK page's WebView client: main-frame load errors go to [onWebError], a clean load shows the
 * page again; links with a non-web scheme (tel:, upi: …) open in the app that handles them.
 */
internal class JsWebViewClient(
    private val context: Context,
    private val publisher: EventPublisherProvider,
    private val onWebError: (WebViewErrorData) -> Unit,
    private val onNavigate: (String) -> Unit,
    private val crashMonitor: StorageProvider
) : WebViewClient() {
    private var failed = false

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        failed = false
    }

    override fun onPageFinished(view: WebView, url: String) {
        if (!failed) OnWebViewSuccessRef(publisher.fragment).invoke()
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (!request.isForMainFrame) return
        failed = true
        val description = error.description?.toString().orEmpty()
        onWebError(WebViewErrorData("onReceivedError", error.errorCode, description, description, request.url.toString()))
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val uri = request.url
        if (uri.scheme == "http" || uri.scheme == "https") return false
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            crashMonitor.store.reportMessage("No app for ${uri.scheme} link")
        }
        return true
    }

    /** A crashed renderer: the page is loaded anew from its start route. */
    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        crashMonitor.store.reportMessage("WebView renderer gone")
        onNavigate("pciInput?partnerCode=${SdkSettings.holder.getValue(context.applicationContext).getPartnerCode()}")
        return true
    }
}
