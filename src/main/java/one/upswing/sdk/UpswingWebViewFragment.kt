/*
 * Hosts a WebView-based flow inside a fragment and wires it to native services through a
 * JavaScript bridge, an event publisher and several activity-result launchers. onViewCreated
 * builds the helpers in dependency order, applies theme colors, configures the WebView and then
 * loads either a deep-link route or the default pciInput page, unless the device is reported as
 * rooted. Native results (file picks, the UPI app return and a two-step bank token exchange) come
 * back through the launcher callbacks and are pushed to the page as published events. The view
 * lifecycle releases the WebView and view references, and onStop unregisters the SMS receivers.
 */
package one.upswing.sdk

import android.annotation.SuppressLint
import android.app.UiModeManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import one.upswing.sdk.SdkEvent as WebEvent
import one.upswing.sdk.partner.UpswingTheme
import one.upswing.sdk.util.BiometricAuthSelector
import one.upswing.sdk.webviewcore.webclient.WebViewErrorData
import one.upswing.sdk.yesbank.data.JsResponseYesBankDeviceToken
import one.upswing.sdk.yesbank.data.YesBankDeviceTokenResponse
import one.upswing.sdk.yesbank.data.YesBankErrorResponse
import one.upswing.sdk.yesbank.data.YesBankRequestDataWrapper
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import java.lang.ref.WeakReference

/**
 * Every launcher is registered in a field initializer, which runs while the fragment is
 * constructed; the Activity Result API requires registration before the fragment reaches STARTED,
 * so they cannot be moved into later callbacks.
 */
class UpswingWebViewFragment : Fragment() {
    internal val webAppBaseUrl = "https://webapp.partner-sdk.example"
    private val logTag = "UpswingWebViewFragment"

    // WebView error codes: ERROR_CONNECT and ERROR_HOST_LOOKUP
    internal val ignoredErrorCodes = listOf(-6, -2)
    /**
     * Scoped to the hosting activity, so it is shared with the activity and its other fragments;
     * lazy because requireActivity() fails until the fragment is attached, and the first access
     * happens in onViewCreated.
     */
    private val sharedViewModel: SharedViewModel by lazy {
        ViewModelProvider(requireActivity())[SharedViewModel::class.java]
    }
    /**
     * Whatever result UpiAppResultContract returns, onUpiAppReturned publishes
     * RETURNED_FROM_UPI_APP so the page knows the user came back.
     */
    internal val permissionRequestLauncher = registerForActivityResult(
        UpiAppResultContract()
    ) { result -> onUpiAppReturned(this, result) }

    /**
     * Opens the system document picker with a MIME-type array; the chosen URIs go through
     * onFilesChosen to the WebView callback stored in filePathCallback.
     */
    internal val mediaPickerLauncher = registerForActivityResult(
        ActivityResultContracts.OpenMultipleDocuments()
    ) { uris -> onFilesChosen(uris) }

    /**
     * Answers the pending WebView file-chooser request exactly once: the list of URIs on success,
     * or null when the picker returns nothing.
     */
    private fun onFilesChosen(uris: List<@kotlin.jvm.JvmSuppressWildcards Uri>) {
        val callback = filePathCallback
        // The field is cleared before the callback runs, so a chooser request started from inside
        // that callback can store its own callback without it being wiped afterwards.
        filePathCallback = null
        // An empty list means the user cancelled; the WebView receives null in that case, not an
        // empty array.
        if (uris.isNotEmpty()) {
            callback?.onReceiveValue(uris.toTypedArray())
        } else {
            callback?.onReceiveValue(null)
        }
    }

    /**
     * The first step of the bank token flow: it starts from launchYesBank and its result goes to
     * onYesBankResult.
     */
    private val yesBankRequestLauncher = registerForActivityResult(
        YesBankRequestContract()
    ) { outwardSmsResult -> onYesBankResult(this, outwardSmsResult) }

    /**
     * The second step, started only after a DB009 error from the first step. On success it re-runs
     * the first step with the stored request.
     */
    private val yesBankResultLauncher = registerForActivityResult(
        SendOutwardSmsContract()
    ) { deviceTokenResult -> onYesBankDeviceTokenResult(this, deviceTokenResult) }

    private lateinit var deviceInfo: DeviceIdProvider
    private lateinit var jsEntryPoint: JsBridge
    private lateinit var smsUtil: SmsUtil
    internal lateinit var publishEventHandler: EventPublisherProvider
    private lateinit var permissionUtil: PermissionRequester
    internal lateinit var sharedPreferenceStore: PermissionPreferences
    private lateinit var mYesBankRequestDataWrapper: YesBankRequestDataWrapper
    /**
     * Set to true only after the second step succeeds. It is then reported as isBindingComplete on
     * the next successful token and reset to false on every first-step result.
     */
    private var yesBankTokenPending = false
    /**
     * Holds at most one pending WebView chooser callback. It is set by the chrome client lambda
     * and consumed by onFilesChosen.
     */
    internal var filePathCallback: ValueCallback<Array<Uri>>? = null
    private lateinit var jsInterfaceProxy: JsInterfaceGuard
    private lateinit var upswingCrashMonitor: StorageProvider
    internal var upswingEventLogger: StorageHolder? = null
    internal var pendingRequestCount = 0
    private lateinit var biometricAuthLifecycleObserverProvider: BiometricAuthSelector
    /**
     * Filled in onViewCreated only when a stored private key exists; the public key is derived
     * from it, so both stay null otherwise.
     */
    internal var privateKey: Ed25519PrivateKeyParameters? = null
    internal var publicKey: Ed25519PublicKeyParameters? = null
    internal var webView: WebView? = null
    internal var errorLayout: LinearLayout? = null
    private var errorMessage: TextView? = null
    private var retryButton: Button? = null
    private var webViewLayout: LinearLayout? = null
    private var pendingUrl: String? = null
    internal var guestSessionToken: String? = null

    /**
     * Locks the host activity to portrait while the fragment is attached; onDetach restores the
     * unspecified orientation.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * The biometric selector is built here, before any view exists, and its authUtil follows the
     * fragment lifecycle so it can react to lifecycle events.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        biometricAuthLifecycleObserverProvider =
            BiometricAuthSelector(requireActivity(), requireActivity().activityResultRegistry)
        lifecycle.addObserver(biometricAuthLifecycleObserverProvider.authUtil)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.upswing_web_view_fragment, container, false)
    }


    /**
     * Besides the superclass work, destroys the WebView and drops the view references so they do
     * not outlive the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        releaseWebView()
    }

    override fun onDetach() {
        super.onDetach()
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    /**
     * Safe only because onResume always follows onViewCreated, where publishEventHandler is
     * assigned.
     */
    override fun onResume() {
        super.onResume()
        publishEventHandler.publish(WebEvent.FRAGMENT_RESUMED, "{}")
    }

    /**
     * Receivers are unregistered only when the flag says they are registered, and the flag is then
     * reset. Unregistering a receiver twice makes Android throw IllegalArgumentException.
     */
    override fun onStop() {
        super.onStop()
        if (smsUtil.isReceiverRegistered) {
            smsUtil.activity.unregisterReceiver(smsUtil.smsReceiver)
            smsUtil.activity.unregisterReceiver(smsUtil.consentReceiver)
            smsUtil.isReceiverRegistered = false
        }
    }

    /**
     * Re-sends the theme mode to the page and recolors the native views, so a night-mode switch is
     * picked up while the fragment stays alive.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        publishThemeMode()
        applyThemeColors()
    }

    /**
     * Resolves the currently active [UpswingTheme] from the stored theme preference,
     * following the system night mode when the preference is [UpswingTheme.SYSTEM].
     */
    private fun resolveTheme(): UpswingTheme =
        when (sharedPreferenceStore.getThemeMode()) {
            UpswingTheme.LIGHT -> UpswingTheme.LIGHT
            UpswingTheme.DARK -> UpswingTheme.DARK
            UpswingTheme.SYSTEM -> {
                // On API 28 and above the UiModeManager night mode is read; on older APIs the
                // night bits of the configuration uiMode are masked out. For example, SYSTEM with
                // night active resolves to DARK.
                val isSystemDark = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val uiModeManager =
                        requireActivity().getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
                    uiModeManager.nightMode == UiModeManager.MODE_NIGHT_YES
                } else {
                    (requireActivity().resources.configuration.uiMode
                        and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                }
                if (isSystemDark) UpswingTheme.DARK else UpswingTheme.LIGHT
            }
        }

    /**
     * Publishes the active theme mode to the WebView via a JavaScript event.
     */
    internal fun publishThemeMode() {
        val theme = resolveTheme()
        // The payload becomes JSON such as {"activeThemeMode":"DARK"}. Any value other than DARK
        // is sent as LIGHT.
        val payload = mapOf(
            "activeThemeMode" to when (theme) {
                UpswingTheme.LIGHT -> "LIGHT"
                UpswingTheme.DARK -> "DARK"
                else -> "LIGHT"
            }
        )
        publishEventHandler.publish(WebEvent.ACTIVE_UI_MODE, publishEventHandler.gson.toJson(payload))
    }

    /**
     * The order matters: preferences and storage first, then the views, then the publisher (it
     * needs webView), then the bridge (it needs the publisher and the permission helper). Theme
     * and WebView setup need all of these, and a page is loaded only after the JS interface is
     * added.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sharedPreferenceStore =
            SdkSettings.holder.getValue(requireContext().applicationContext)
        upswingCrashMonitor = StorageProvider.getValue(requireContext().applicationContext)
        upswingEventLogger = StorageHolder.getValue(requireContext().applicationContext)
        webView = requireView().findViewById(R.id.upswing_web_view)
        errorLayout = requireView().findViewById(R.id.error_layout)
        errorMessage = errorLayout?.findViewById(R.id.error_msg_tv)
        retryButton = errorLayout?.findViewById(R.id.retry_button)
        errorLayout?.findViewById<TextView>(R.id.btn_go_back)?.visibility = View.GONE
        webViewLayout = requireView().findViewById(R.id.upswing_web_view_fragment_layout)
        publishEventHandler = EventPublisherProvider(this, webView)
        deviceInfo = DeviceIdProvider(requireActivity())
        permissionUtil = PermissionRequester(this, sharedPreferenceStore)
        publishEventHandler.publish(WebEvent.PERSISTENT_STORAGE_FILE_LOADED, "{}")
        // Takes the base URL and the partner code, which the bridge uses when handling calls from
        // the page.
        jsInterfaceProxy = JsInterfaceGuard(
            upswingCrashMonitor,
            webAppBaseUrl,
            sharedPreferenceStore.getPartnerCode()
        )
        smsUtil = SmsUtil(requireActivity(), publishEventHandler)
        jsEntryPoint = JsBridge(
            requireActivity(),
            this,
            permissionUtil,
            sharedPreferenceStore,
            deviceInfo,
            this.lifecycleScope,
            publishEventHandler,
            jsInterfaceProxy,
            biometricAuthLifecycleObserverProvider,
            smsUtil,
            sharedViewModel
        )

        // Applied before any page loads, so the WebView background already matches the theme
        // during the first load.
        applyThemeColors()
        configureWebView()

        // Key material is optional: with no stored key, privateKey and publicKey stay null for the
        // bridge or other callers to handle.
        if (sharedPreferenceStore.hasPrivateKey()) {
            privateKey = sharedPreferenceStore.getPrivateKey()
            publicKey = privateKey?.generatePublicKey()
        }

        // On a rooted device no page is loaded at all. The error view is shown, and its button
        // closes the fragment and finishes the activity.
        if (jsEntryPoint.isDeviceRooted()) {
            upswingCrashMonitor.store.reportRootedDevice()
            showErrorState("Rooted device not supported", "Go back") {
                closeFragment()
            }
        } else {
            // A deep-link route is used only when is_fromDeep_link is true and deep_link_action
            // equals "webview". Otherwise the default is pciInput?partnerCode=X; for partner code
            // ABC that is the base URL plus /pciInput?partnerCode=ABC.
            val isFromDeepLink = arguments?.getBoolean("is_fromDeep_link", false) ?: false
            val deepLinkAction = arguments?.getString("deep_link_action")
            val deepLinkWebRoute = arguments?.getString("deep_link_web_route") ?: "pciInput"
            publishEventHandler.publish(WebEvent.CUSTOMER_INITIALIZER_SET, "{}")
            val partnerCode = sharedPreferenceStore.getPartnerCode()
            if (isFromDeepLink && deepLinkAction == "webview") {
                loadPage(deepLinkWebRoute)
            } else {
                loadPage("pciInput?partnerCode=$partnerCode")
            }
        }

        // Bound to viewLifecycleOwner, so the back handler is removed when the view is destroyed
        // and added again if the view is recreated.
        try {
            requireActivity().onBackPressedDispatcher.addCallback(
                viewLifecycleOwner, BackPressedHandler(this))
        } catch (ex: Exception) {
            ex.message
        }
    }

    /**
     * Returns the URL currently loaded in the WebView, falling back to the base URL.
     */
    internal val currentUrl: String
        get() = webView?.url ?: webAppBaseUrl

    /**
     * Returns the WebView's user-agent string, or `"NA"` if unavailable.
     */
    val userAgent: String
        get() = webView?.settings?.userAgentString ?: "NA"

    /**
     * Configures the WebView settings, clients, and JS bridge interface.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun configureWebView() {
        // JavaScript and DOM storage are enabled for the web app, while file and content URL
        // access are turned off. Media autoplay does not need a user gesture.
        webView?.settings?.apply {
            javaScriptEnabled = true
            allowFileAccess = false
            allowContentAccess = false
            domStorageEnabled = true
            setGeolocationEnabled(true)
            mediaPlaybackRequiresUserGesture = false
        }

        webView?.webViewClient = JsWebViewClient(
            requireContext(),
            publishEventHandler,
            onWebError = WebViewErrorHandler(this),
            onNavigate = { loadPage(it) },
            upswingCrashMonitor
        )

        // The first argument handles file-chooser requests: it answers any earlier pending
        // callback with null, stores the new one, and returns true only if the picker actually
        // launched.
        webView?.webChromeClient = UpswingWebChromeClient(
            { callback ->
                // The picker result is delivered to filePathCallback in onFilesChosen
                filePathCallback?.onReceiveValue(null)
                filePathCallback = callback
                try {
                    mediaPickerLauncher.launch(arrayOf("image/*", "video/*"))
                    true
                } catch (_: Exception) {
                    filePathCallback = null
                    false
                }
            },
            WebViewPermissionHandler(WeakReference(requireActivity()))
        )

        // Exposes the bridge to page scripts as window.AndroidBridge; this call must come before
        // loadUrl for the first page to see it.
        webView?.addJavascriptInterface(jsEntryPoint, "AndroidBridge")

        // The long click is consumed, and long-clickable is turned off, so the WebView's default
        // long-press behavior does not run.
        webView?.setOnLongClickListener { true }

        webView?.isLongClickable = false

        webView?.isHapticFeedbackEnabled = false

        WebView.setWebContentsDebuggingEnabled(false)

        val cookieManager = CookieManager.getInstance()

        // Third-party cookies are accepted only for this WebView instance.
        cookieManager.setAcceptThirdPartyCookies(webView, true)
    }

    /**
     * Destroys the WebView to free up resources.
     */
    private fun releaseWebView() {
        // Nulling the field after destroy() makes every later webView?. call a no-op instead of
        // touching a destroyed view.
        webView?.destroy()
        webView = null

        errorLayout = null
        errorMessage = null
        retryButton = null
        webViewLayout = null
    }

    /**
     * Applies the resolved theme's colors to the error views and WebView background.
     */
    private fun applyThemeColors() {
        val theme = resolveTheme()
        val primaryColor = sharedPreferenceStore.getThemePrimaryColor(theme)
        val textColor = sharedPreferenceStore.getThemeTextColor(theme)
        val bgColor = sharedPreferenceStore.getThemeBackgroundColor(theme)
        val accentColor = sharedPreferenceStore.getThemeAccentColor(theme)

        // All four colors come from the preferences for the resolved theme. The background is
        // applied to the container, the error layout and the WebView, so no area shows a different
        // color.
        webViewLayout?.backgroundTintList = ColorStateList.valueOf(bgColor)
        retryButton?.backgroundTintList = ColorStateList.valueOf(primaryColor)
        retryButton?.setTextColor(ColorStateList.valueOf(textColor))
        errorMessage?.setTextColor(ColorStateList.valueOf(accentColor))
        errorLayout?.backgroundTintList = ColorStateList.valueOf(bgColor)
        webView?.setBackgroundColor(bgColor)
    }

    /**
     * Closes the fragment by releasing the WebView on the view lifecycle scope and finishing the hosting activity.
     */
    internal fun closeFragment() {
        // The release runs as a coroutine on the view lifecycle scope, while finish() is requested
        // immediately after launching it.
        viewLifecycleOwner.lifecycleScope.launch {
            releaseWebView()
        }
        requireActivity().finish()
    }

    /**
     * Logs a WebView error to the crash monitor.
     */
    internal fun reportWebViewError(err: WebViewErrorData) {
        upswingCrashMonitor.store
            .reportMessage("onReceivedError-> error code: ${err.errorCode}, errorDesc: ${err.errorDesc} , url: ${err.currentUrl}")
    }

    /**
     * Displays an error state with the given [message], [buttonText], and [onClick] callback.
     */
    internal fun showErrorState(message: String, buttonText: String, onClick: () -> Unit) {
        // The WebView is hidden and the error layout shown. The click listener is replaced each
        // time, so only the latest onClick runs.
        webView?.visibility = View.GONE
        errorLayout?.visibility = View.VISIBLE
        errorMessage?.text = message
        retryButton?.text = buttonText
        retryButton?.setOnClickListener {
            onClick()
        }

    }

    /** Retry from the error view: shows the WebView again and reloads the current page. */
    internal fun retryWebAndShowProgressLayer() {
        // The WebView is shown again first, and then the current URL is reloaded; when the WebView
        // has no URL, currentUrl falls back to the base URL.
        OnWebViewSuccessRef(this).invoke()
        reloadWebView(this, currentUrl)
    }

    /**
     * Adds the route after the base URL with a single slash: "pciInput" becomes base/pciInput. The
     * web client's onNavigate also goes through here.
     */
    internal fun loadPage(route: String) {
        webView?.loadUrl("$webAppBaseUrl/$route")
    }

    companion object {
        internal fun reloadWebView(fragment: UpswingWebViewFragment, token: String) {
            // The current document is emptied first, so the old content is not visible while the
            // URL passed as token loads.
            fragment.webView?.loadUrl("javascript:document.open();document.close();")
            fragment.webView?.loadUrl(token)
        }

        private fun onUpiAppReturned(fragment: UpswingWebViewFragment, result: UpiPaymentRequiredData?) {
            val handler = fragment.publishEventHandler
            val dispatcher = handler
            val topic = handler.gson.toJson("")
            dispatcher.publish(WebEvent.RETURNED_FROM_UPI_APP, topic)
        }

        /**
         * Handles the first step. On success it publishes the token, with isBindingComplete
         * telling the page whether the second step ran before. On error it either starts the
         * second step or publishes the error.
         */
        private fun onYesBankResult(fragment: UpswingWebViewFragment, result: Result2<*>) {
            when (result) {
                is Result2.ResultSuccess -> {
                    val data = result.data as YesBankDeviceTokenResponse
                    val responseYesBankDeviceTokenData =
                        JsResponseYesBankDeviceToken(
                            status = "SUCCESS",
                            statusCode = data.statusCode,
                            deviceToken = data.deviceToken,
                            yppReferenceNumber = data.yppReferenceNumber,
                            isBindingComplete = fragment.yesBankTokenPending,
                            msg = data.result
                        )
                    fragment.publishEventHandler.publish(
                            WebEvent.YES_BANK_TOKEN_RECEIVED,
                            fragment.publishEventHandler.gson.toJson(
                                responseYesBankDeviceTokenData
                            )
                        )
                    // Reset after publishing, so the next token request starts from a state where
                    // binding is not complete.
                    fragment.yesBankTokenPending = false
                }

                is Result2.ResultError -> {
                    fragment.yesBankTokenPending = false
                    // Only the DB009 status code leads to the second step, using the request
                    // stored by launchYesBank. Any other code is published to the page as an
                    // error.
                    if (result.errorResponse.statusCode == "DB009") {
                        fragment.yesBankResultLauncher.launch(fragment.mYesBankRequestDataWrapper)
                    } else {
                        fragment.publishEventHandler.publishYesBankError(result.errorResponse)

                    }
                }
            }
        }

        /**
         * Flow example: first step fails with DB009, this step succeeds and sets the flag to true,
         * the first step runs again, and on success the page receives isBindingComplete=true.
         */
        private fun onYesBankDeviceTokenResult(fragment: UpswingWebViewFragment, result: Result2<*>) {
            when (result) {
                is Result2.ResultSuccess -> {
                    // The flag must be set before launchYesBank, because onYesBankResult reads it
                    // when it builds the success response.
                    fragment.yesBankTokenPending = true
                    fragment.launchYesBank(fragment.mYesBankRequestDataWrapper)
                }

                is Result2.ResultError -> {
                    fragment.publishEventHandler.publishYesBankError(result.errorResponse)

                }
            }
        }

    }

    /**
     * Stores [request] and launches the YesBank request contract with it.
     */
    fun launchYesBank(request: YesBankRequestDataWrapper) {
        try {
            // Stored before launching, since both result callbacks later reuse
            // mYesBankRequestDataWrapper. Without it, that lateinit field would throw when read.
            mYesBankRequestDataWrapper = request
            yesBankRequestLauncher.launch(mYesBankRequestDataWrapper)
        } catch (ex: Exception) {
            ex.message
            upswingCrashMonitor.store.reportException(ex)
            // A launch failure is reported to the crash store and also published to the page, so
            // the page does not wait for a token that will never arrive.
            publishEventHandler.publishYesBankError(YesBankErrorResponse(ex.message!!, ""))
        }

    }
}
