/*
 * Shows a web page whose URL comes from the arguments, in a WebView with JavaScript turned on.
 * Back presses step back through the WebView history first, and leave the screen only when there
 * is no history left.
 */
package ai.meltabex.android.wellness.score

import ai.meltabex.android.R
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebViewClient
import app.shared.core.base.BaseBindingFragment
import app.shared.core.databinding.FragmentRewardsViewBinding

class RewardsViewFragment :
    BaseBindingFragment<FragmentRewardsViewBinding, Nothing>() {

    private lateinit var rewardsURL: String

    override fun viewModelClass() = Nothing::class.java

    override fun layoutId() =
        R.layout.fragment_rewards_view

    override fun onResume() {
        super.onResume()
        // Screen tracking runs on every resume, not only the first time the fragment is shown.
        trackScreenView(true)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing bundle or URL throws IllegalArgumentException. The back handler and the
        // WebView setup run only once a URL string is present under this key.
        arguments?.getString("key_url")?.let { url ->
            this.rewardsURL = url
            setOnBackPressed {
                if(binding.webView.canGoBack()){
                    binding.webView.goBack()
                }else{
                    navController().navigateUp()
                }
            }
            binding.webView.apply {
                loadUrl(rewardsURL)
                settings.javaScriptEnabled = true
                // A plain WebViewClient keeps followed links loading inside this WebView.
                webViewClient = WebViewClient()
            }
        }?: throw IllegalArgumentException("No URL Passed")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
