/*
 * Opens the page named by the "link" intent extra in a WebView under a toolbar with an up arrow.
 * onCreate sets the toolbar as the action bar, gives the WebView a client that intercepts every
 * navigation and configures its settings. Only then does it load the URL, so the first page
 * already runs under that client and those settings. The up arrow is routed to the back action in
 * onOptionsItemSelected.
 */
package ai.meltabex.android.home

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import ai.meltabex.android.R
import ai.meltabex.android.ViewIds
import ai.meltabex.android.base.BaseActivity

class WebviewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_of_use)
        val toolbar=findViewById<Toolbar>(ViewIds.toolbar7)
        // Makes the toolbar the action bar, so its up arrow reports android.R.id.home to
        // onOptionsItemSelected.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Brightsave"
        val termsWebView=findViewById<WebView>(ViewIds.termsOfUseWebView)
        // If the layout has no such WebView, the screen shows only the toolbar and nothing is
        // loaded.
        if(termsWebView!=null) {
            val webClient = object : WebViewClient() {
                // Always returns true, so the WebView never follows a link on its own. tel: opens
                // the dialer without placing a call, mailto: URLs go to an outside app,
                // and anything else is reloaded with loadUrl in this same view.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    val url = request?.url.toString()
                    // Prefix checks are case-sensitive, so a URL starting with "TEL:" or "MAILTO:"
                    // takes the final branch.
                    if (url.startsWith("tel:")) {
                        val dialIntent = Intent(
                            Intent.ACTION_DIAL,
                            Uri.parse(url)
                        )
                        try {
                            this@WebviewActivity.startActivity(dialIntent)
                        } catch (e: ActivityNotFoundException) {
                            // No app on this device can handle the link.
                        }
                    } else if (url.startsWith("mailto:")) {
                        // With no view or context the mailto link is dropped, and true is still
                        // returned.
                        if (view != null && view.context != null) {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            try {
                                view.context?.startActivity(intent)
                            } catch (e: ActivityNotFoundException) {
                                // No app on this device can handle the link.
                            }
                        }
                    } else {
                        view?.loadUrl(url)
                    }
                    return true
                }
            }
            termsWebView.webViewClient = webClient
            // JavaScript, DOM storage and script-opened windows are allowed for the loaded pages.
            termsWebView.settings.javaScriptEnabled = true
            termsWebView.settings.domStorageEnabled = true
            termsWebView.settings.javaScriptCanOpenWindowsAutomatically = true
            // Starts zoomed out so the page's width fits the screen.
            termsWebView.settings.loadWithOverviewMode = true
            termsWebView.settings.setSupportZoom(true)
            termsWebView.settings.allowFileAccess = false
            termsWebView.settings.allowContentAccess = false
            termsWebView.settings.setAppCacheEnabled(true)
            // Pinch zoom is on, and displayZoomControls also shows the on-screen zoom buttons.
            termsWebView.settings.builtInZoomControls = true
            termsWebView.settings.pluginState = WebSettings.PluginState.ON
            termsWebView.settings.displayZoomControls = true
            termsWebView.settings.saveFormData = true
            val url = intent.getStringExtra("link")
            termsWebView.loadUrl(url)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId){
            android.R.id.home->{
                onBackPressed()
                // Returns from onOptionsItemSelected directly, so the up arrow is reported as
                // handled after the back action.
                return true
            }
            else-> super.onOptionsItemSelected(item)
        }
    }
}
