/*
 * Shows the plan interests page in a WebView with JavaScript enabled. It keeps link navigation
 * inside that WebView, except for tel: and mailto: links, which are handed to the dialer or a mail
 * app. The back arrow forwards to the activity's back handling.
 */
package ai.meltabex.android.saving_plan.create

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
import android.widget.ImageView
import ai.meltabex.android.base.BaseFragment

class PlanInterestsFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_plan_interests, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ivBack = requireView().findViewById<ImageView>(R.id.ivBack)
        ivBack.setOnClickListener {
            requireActivity().onBackPressed()
        }
        // The lookup is nullable, so a layout without this view simply loads nothing.
        val webView: WebView? = view.findViewById(R.id.meltabexWebView)

        webView?.apply {
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    // A null request becomes the text "null", which falls through to loadUrl.
                    val url = request?.url.toString()
                    if (url.startsWith("tel:")) {
                        val intent = Intent(
                            Intent.ACTION_DIAL,
                            Uri.parse(url)
                        )
                        // When no app can dial, the exception is swallowed and the tap does
                        // nothing.
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                        }
                    } else if (url.startsWith("mailto:")) {
                        try {
                            // This branch starts the activity from the WebView's own context,
                            // whereas the tel: branch uses the fragment.
                            view?.context?.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(url)
                                )
                            )
                        } catch (e: ActivityNotFoundException) {
                        }
                    } else {
                        view?.loadUrl(url)
                    }
                    // Returning true stops the WebView from handling the request itself, so every
                    // page change goes through the loadUrl call above.
                    return true
                }
            }
            settings.javaScriptEnabled = true
            loadUrl("https://app.example/plan-interests-neo.html")
        }
    }
}
