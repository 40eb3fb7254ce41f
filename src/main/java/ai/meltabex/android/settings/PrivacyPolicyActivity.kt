/*
 * Shows a policy page in a WebView under a toolbar with up navigation. onCreate titles the toolbar
 * from a string resource and installs a WebViewClient that handles every link itself. It then
 * enables JavaScript and loads a fixed page, and the up arrow returns through onBackPressed.
 */
package ai.meltabex.android.settings

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import ai.meltabex.android.R
import ai.meltabex.android.ViewIds
import ai.meltabex.android.base.BaseActivity

class PrivacyPolicyActivity: BaseActivity() {
    /**
     * Silences the lint warning raised by enabling JavaScript below.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        setSupportActionBar(findViewById(ViewIds.toolbar8))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = resources.getString(R.string.privacy_policy)
        val mWebView = findViewById<WebView>(ViewIds.privacyPolicyWebView)
        // If the layout has no view with this id, the whole WebView setup is skipped and no page
        // loads.
        if (mWebView != null) {
            mWebView.webViewClient = object: WebViewClient() {
                // Returning true keeps every navigation here: tel: goes to the dialer, a mailto:
                // URL goes to an ACTION_VIEW handler, and anything else is
                // reloaded in this WebView.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    // A null request makes the safe call yield null, and toString() then gives the
                    // text "null", which matches neither prefix and falls through to loadUrl.
                    val url = request?.url.toString()
                    if (url.startsWith("tel:")) {
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                        // With no dialer installed the exception is swallowed, so the tap does
                        // nothing and the current page stays shown.
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                        }
                    } else if (url.startsWith("mailto:")) {
                        try {
                            // Started from the WebView's context, so nothing starts if view is
                            // null.
                            view?.context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        } catch (e: ActivityNotFoundException) {
                        }
                    } else
                        view?.loadUrl(url)
                    return true
                }
            }
            val settings = mWebView.settings
            settings.javaScriptEnabled = true
            // Loaded last, so the first page already uses the custom client and has JavaScript
            // enabled.
            mWebView.loadUrl("https://app.example/policy-beta.html")
        }
    }

    /**
     * Up arrow behaves as a back press, and other items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
