/*
 * Shows the privacy policy web page in a WebView below a toolbar whose back arrow acts like the
 * system back action. A custom client takes each link tapped in the page: phone links open the
 * dialer, mail links open an email app, and anything else loads in the same WebView. JavaScript is
 * enabled before the page is requested.
 */
package ai.meltabex.android.addons

import ai.meltabex.android.R
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import ai.meltabex.android.ViewIds
import ai.meltabex.android.base.BaseFragment

class PrivacyPolicyFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_privacy_policy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only swaps in the white back arrow; the next call makes tapping it pop the screen like
        // the system back key.
        requireView().findViewById<Toolbar>(ViewIds.toolbar).apply {
            navigationIcon = ContextCompat.getDrawable(context, R.drawable.ic_arrow_back_white)
        }
        requireView().findViewById<Toolbar>(ViewIds.toolbar).setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }
        // Initializing wizWebView for Webview from ID
        val wizWebView = requireView().findViewById<WebView>(ViewIds.meltabexWebView)
        wizWebView?.apply {
            // The client is attached before the page loads so that taps on links in the page reach
            // it instead of the WebView's default handling.
            wizWebView.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    val url = request?.url.toString()
                    // ACTION_DIAL only opens the dialer with the number filled in and places no
                    // call; with no dialer app the tap is ignored.
                    if (url.startsWith("tel:")) {
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            // No app on this device can handle the link.
                        }
                    } else if (url.startsWith("mailto:")) {
                        // Mail links start the email app from the WebView's own context, and
                        // nothing happens when the view or its context is null.
                        view?.let {
                            it.context?.let {
                                val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
                                try {
                                    it.startActivity(intent)
                                } catch (e: ActivityNotFoundException) {
                                    // No app on this device can handle the link.
                                }
                            }
                        }
                    } else {
                        view?.loadUrl(url)
                    }
                    // Returning true marks every URL as handled here, so the else branch above has
                    // to load ordinary links itself.
                    return true
                }
            }
            // Calling the website
            settings.javaScriptEnabled = true
            loadUrl("https://company.example/privacy-policy.html")
        }
    }
}
