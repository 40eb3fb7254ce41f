/*
 * Shows a web page whose URL arrives as the "key_url" argument. onCreateView checks and stores the
 * URL before inflating, and onActivityCreated loads it in the layout's WebView. Each resume also
 * calls hidePriceInfoView(true).
 */
package ai.meltabex.android.home.blog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import ai.meltabex.android.R
import ai.meltabex.android.ViewIds
import ai.meltabex.android.base.BaseFragment

class BlogViewFragment : BaseFragment() {

    private lateinit var blogURL: String

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<WebView>(ViewIds.webView).apply {
            loadUrl(blogURL)
            settings.javaScriptEnabled = true
            // A plain WebViewClient keeps followed links inside this WebView instead of sending
            // them to another app.
            webViewClient = WebViewClient()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Missing arguments or a missing key throw, so the fragment cannot be shown without a URL.
        if (arguments == null || arguments?.getString("key_url") == null)
            throw IllegalArgumentException("No URL Passed")

        blogURL = arguments?.getString("key_url") ?: ""
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_blog_view, container, false)
    }

    override fun onResume() {
        super.onResume()
        hidePriceInfoView(true)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
