/*
 * Shows a payment page inside a WebView and keeps the user there until the page redirects to the
 * savings URL or the user leaves through the Done button. The page address comes from the
 * navigation arguments. The WebViewClient reloads every requested URL itself, and the
 * WebChromeClient hands file uploads to a system picker. onShowFileChooser stores the page's
 * callback in filePathCallback, and onActivityResult answers it when the result arrives with the
 * matching requestCode.
 */
package ai.meltabex.android.saving_plan.mf

import ai.meltabex.android.R

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.navArgs

import ai.meltabex.android.ViewIds
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.data.AppPreferences
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import common.app.core.savingplan.mf.MutualFundsPaymentGatewayAddMoneyFragmentArgs
import ai.meltabex.android.util.goNext
import ai.meltabex.android.util.showWarningMessageDialog

class MutualFundsPaymentGatewayAddMoneyFragment: BaseFragment() {

    /**
     * Navigation arguments for this screen; url is the first page loaded into the WebView.
     */
    private val args : MutualFundsPaymentGatewayAddMoneyFragmentArgs by navArgs()
    /**
     * Upload callback from the page, held between onShowFileChooser and onActivityResult and set
     * back to null once it has been answered.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Request code given to startActivityForResult and checked in onActivityResult to recognise
     * the file picker's result.
     */
    var requestCode: Int = 530

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val savingPlanViewModel = ViewModelProviders.of(this.requireActivity()).get(SavingPlanViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_razorpay_checkout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stores plan_created as true in shared preferences each time this view is created.
        AppPreferences.preferences.edit().putBoolean("plan_created", true).apply()
        // Must be assigned before the click listener and the WebViewClient below, because both
        // navigate through it.
        navController = NavHostFragment.findNavController(this)

        requireView().findViewById<TextView>(ViewIds.tvDone).setOnClickListener {
            // goNext becomes true as soon as Done is tapped, before the dialog is answered, so it
            // stays true even if the user chooses Stay back.
            goNext.value = true
            showWarningMessageDialog("Make sure money is added successfully before you leave this page", "Stay back", "Leave") {
                // Pops back to savingPlanDetailsFragment without removing that destination, so the
                // details screen becomes the visible page.
                navController.popBackStack(R.id.savingPlanDetailsFragment, false)
            }
        }

        requireView().findViewById<WebView>(ViewIds.meltabexWebView)?.apply {
            webViewClient = object: WebViewClient() {
                // Returning true stops the WebView from loading the request itself, so each URL is
                // loaded here with loadUrl. A null request turns into the text "null".
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    val url = request?.url.toString()
                    Log.d("cnru", url)
                    if (view != null) {
                        view.loadUrl(url);
                    }
                    // The gateway redirects here once the payment flow is over
                    if(url.contains("https://savings.example/")){
                        navController.navigateUp()
                    }
                    return true
                }
            }
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.loadWithOverviewMode = true
            settings.setSupportZoom(true)
            settings.allowFileAccess = false
            settings.allowContentAccess = false
            settings.setAppCacheEnabled(true)
            settings.builtInZoomControls = true
            settings.pluginState = WebSettings.PluginState.ON
            settings.displayZoomControls = true
            settings.saveFormData = true
            Log.d("cnru", args.url)
            loadUrl(args.url)
            webChromeClient = object: WebChromeClient() {
                override fun onShowFileChooser(
                    webView: WebView?,
                    callback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: FileChooserParams?
                ): Boolean {
                    // Stored first so the catch block and onActivityResult can both answer the
                    // same callback.
                    filePathCallback = callback
                    try {
                        // The !! throws if no params are passed; that exception is caught below
                        // like a failure to start the picker.
                        val intent = fileChooserParams!!.createIntent()
                        startActivityForResult(intent, requestCode)
                    } catch (exception: Exception) {
                        // Answering null tells the WebView the upload was cancelled; returning
                        // true still marks the request as handled.
                        filePathCallback?.onReceiveValue(null)
                        filePathCallback = null
                        return true
                    }
                    return true
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode==this.requestCode) {
            // parseResult turns the picker result into an array of Uris, or null when the user
            // cancels. Below Lollipop the callback is cleared without an answer.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                filePathCallback?.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(resultCode, data)
                )
            filePathCallback = null
        }
    }
}
