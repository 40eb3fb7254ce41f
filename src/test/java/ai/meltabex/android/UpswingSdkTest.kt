/*
 * Opens the SDK screen through UpswingSdkModule via JsHost, waits for its web fragment, then acts
 * as the page by calling AndroidBridge methods directly. Native replies to the page are read back
 * as the last JavaScript evaluated on the WebView, after the main looper has run. The partner
 * config server is started per test instance, settings are reset before each test, and the config
 * URL property is restored after each one. A test that recreates the activity refreshes its
 * WebView reference, because page() reads from it.
 */
package ai.meltabex.android

import android.Manifest
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Button
import keystore.AndroidKeyStoreProvider
import one.upswing.sdk.JsBridge
import one.upswing.sdk.R
import one.upswing.sdk.SdkSettings
import one.upswing.sdk.SessionCache
import one.upswing.sdk.UpswingWebViewFragment
import one.upswing.sdk.WebViewErrorHandler
import one.upswing.sdk.partner.UpswingTheme
import one.upswing.sdk.ui.UpswingActivity
import one.upswing.sdk.webviewcore.webclient.WebViewErrorData
import org.bouncycastle.crypto.signers.Ed25519Signer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import partnerconfig.PartnerConfigCdn
import android.util.Base64
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import com.ybl.ypp.sdk.SendOutwardSMSActivity
import org.robolectric.shadows.ShadowSubscriptionManager

/** The Upswing SDK as UpswingSdkModule opens it; the tests play the web page through AndroidBridge. */
@RunWith(RobolectricTestRunner::class)
class UpswingSdkTest {
    private lateinit var host: JsHost
    private lateinit var controller: ActivityController<UpswingActivity>
    private lateinit var activity: UpswingActivity
    private lateinit var fragment: UpswingWebViewFragment
    private lateinit var webView: WebView
    private lateinit var bridge: JsBridge
    /**
     * A getter, so each use reads the settings held for the application context rather than a copy
     * taken at construction.
     */
    private val settings get() = SdkSettings.holder.getValue(host.activity.applicationContext)
    /**
     * JUnit builds a new instance per test, so the config server is started once per test; its
     * base URL has file names appended.
     */
    private val cdn = PartnerConfigCdn.start()

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.install()
        host = JsHost()
        // The settings outlive a single test, so session state is cleared before each one.
        settings.resetSession()
    }

    @After
    fun tearDown() {
        // System properties are JVM-wide; this points the config URL back at the normal file after
        // a test has changed it.
        System.setProperty("upswing.config.url", cdn + "partnerPreferenceConfig.json")
    }

    /** Calls the module's method and launches the UpswingActivity it starts, until its page is loading. */
    private fun open(method: String, vararg args: Any?) {
        // The module starts the SDK activity from the host's activity; that intent is taken as the
        // next started activity below.
        host.call("UpswingSdkModule", method, args.toList())
        controller = Robolectric.buildActivity(UpswingActivity::class.java, shadowOf(host.activity).nextStartedActivity).setup()
        activity = controller.get()
        // The partner config is fetched on a background thread first.
        val until = System.currentTimeMillis() + 30_000
        // Each round sleeps 20 ms so the fetch thread can progress, then runs what it posted to
        // the main looper; it stops once the fragment is attached or after 30 s, in which case the
        // cast below fails on null.
        do {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        } while (activity.supportFragmentManager.findFragmentById(android.R.id.content) == null && System.currentTimeMillis() < until)
        fragment = activity.supportFragmentManager.findFragmentById(android.R.id.content) as UpswingWebViewFragment
        webView = fragment.requireView().findViewById(R.id.upswing_web_view)
        // The bridge is the object registered with the WebView under the name AndroidBridge.
        bridge = shadowOf(webView).getJavascriptInterface("AndroidBridge") as JsBridge
    }

    /**
     * Bridge replies are posted to the main looper, so it is run first; only the last evaluated
     * script is kept, so tests read it right after each action.
     */
    private fun page(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(webView).lastEvaluatedJavascript
    }

    @Test
    fun invokeUpswingOpensTheDeepLinkRouteThemedByThePartnerConfig() {
        open("invokeUpswing")
        // Plain invocation loads the launch route; the partner code, SYSTEM theme and retry tint
        // all come from the fetched config.
        assertEquals("https://webapp.partner-sdk.example/launch/fd", shadowOf(webView).lastLoadedUrl)
        assertEquals("WZMO", settings.getPartnerCode())
        assertEquals(UpswingTheme.SYSTEM, settings.getThemeMode())
        assertTrue(settings.isSdkConfigFetched())
        val retry = fragment.requireView().findViewById<Button>(R.id.retry_button)
        assertEquals(Color.parseColor("#0B6E4F"), retry.backgroundTintList!!.defaultColor)
    }

    @Test
    fun aBadLinkOpensThePartnerStartPageInTheSystemsDarkTheme() {
        // With the system in night mode and the config's SYSTEM theme, the dark primary colour
        // applies.
        host.activity.application.getSystemService(android.app.UiModeManager::class.java).nightMode = android.app.UiModeManager.MODE_NIGHT_YES
        open("invokeUpswingViaDeeplink", "not a link")
        // An unparseable link falls back to the partner start page, with the partner code as a
        // query parameter.
        assertEquals("https://webapp.partner-sdk.example/pciInput?partnerCode=WZMO", shadowOf(webView).lastLoadedUrl)
        val retry = fragment.requireView().findViewById<Button>(R.id.retry_button)
        assertEquals(Color.parseColor("#3DDC97"), retry.backgroundTintList!!.defaultColor)
    }

    @Test
    fun aFailedConfigFetchKeepsTheDefaultsAndRetriesNextTime() {
        // A missing config file makes the fetch fail, so the fetched flag stays false and the
        // default light primary colour remains.
        System.setProperty("upswing.config.url", cdn + "missing.json")
        open("invokeUpswing")
        assertFalse(settings.isSdkConfigFetched())
        assertEquals(Color.parseColor("#373084"), settings.getThemePrimaryColor(UpswingTheme.LIGHT))
        assertEquals("https://webapp.partner-sdk.example/launch/fd", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun customerInitiationHandsTheJsAnswerToThePage() {
        open("invokeUpswing")
        // Initiation emits upswingApiCall to JS with no payload; JS answers through upswingSuccess
        // with the customer id and guest token.
        bridge.initiateCustomer()
        assertEquals(listOf("upswingApiCall" to null), host.events)
        host.call("UpswingSdkModule", "upswingSuccess", listOf("cust-7", "guest-tok"))
        val created = page()!!
        // The page then hears that a public key was created for that customer.
        assertTrue(created, created.contains("PUBLIC_KEY_CREATED") && created.contains("cust-7"))
        assertTrue(bridge.isCustomerInitialized())
        assertEquals("cust-7", bridge.getPartnerUid())
        // The page confirms the guest session: the key is kept and signs for it.
        bridge.validateGuestSessionToken("guest-tok")
        assertTrue(settings.hasPrivateKey())
        // The Base64 public key is cut out of the event's JSON text.
        val publicKey = Base64.decode(created.substringAfter("\"publicKey\":\"").substringBefore('"'), Base64.DEFAULT)
        val verifier = Ed25519Signer().apply {
            // 5 is the byte length of "hello"; the signature from generateSignature must verify
            // against the key the page received.
            init(false, org.bouncycastle.crypto.params.Ed25519PublicKeyParameters(publicKey, 0)); update("hello".toByteArray(), 0, 5)
        }
        assertTrue(verifier.verifySignature(Base64.decode(bridge.generateSignature("hello"), Base64.DEFAULT)))

        bridge.initiateCustomer()
        // A second initiation answered with upswingFailure gives the page a fetch-failed event.
        host.call("UpswingSdkModule", "upswingFailure")
        assertTrue(page()!!.contains("PCI_FETCH_FAILED"))
    }

    @Test
    fun logoutClearsTheSessionButKeepsThePartner() {
        open("invokeUpswing")
        bridge.setItem("card", "4111")
        assertEquals("4111", bridge.getItem("card"))
        // setItem writes through to the SDK's secure values.
        assertTrue(settings.getSecureValue("card") != null)
        host.call("UpswingSdkModule", "upswingLogout")
        // After module logout a missing item reads as an empty string, not null.
        assertEquals("", bridge.getItem("card"))
        assertFalse(settings.isSdkConfigFetched())
        // Logout resets the fetched flag but keeps the partner code.
        assertEquals("WZMO", settings.getPartnerCode())
        bridge.logout()
        // The page's own logout finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun logoutWithNoActivityOnScreenStillClearsTheSession() {
        open("invokeUpswing")
        bridge.setItem("card", "4111")
        // With no current activity, module logout still clears stored items.
        host.context.setCurrentActivity(null)
        host.call("UpswingSdkModule", "upswingLogout")
        assertEquals("", bridge.getItem("card"))
    }

    @Test
    fun bridgeAnswersThePage() {
        open("invokeUpswing")
        bridge.setItem("k", "v")
        bridge.removeItem("k")
        assertEquals("", bridge.getItem("k"))
        assertTrue(bridge.getAppInformation().contains("\"applicationId\":\"ai.meltabex.android\""))
        assertTrue(bridge.getDeviceSpecs().contains("\"androidID\""))
        bridge.copySensitiveDataToClipboard(Base64.encodeToString("4111 1111".toByteArray(), Base64.NO_WRAP))
        val clipboard = activity.getSystemService(android.content.ClipboardManager::class.java)
        assertEquals("4111 1111", clipboard.primaryClip!!.getItemAt(0).text.toString())
        bridge.launchExternalUri("https://bank.example/terms")
        // Robolectric's package manager offers no browser, so the page is told the browser is not
        // available.
        assertTrue(page()!!.contains("CHROME_NOT_AVAILABLE"))
        bridge.createToast("Copied")
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())
        bridge.disableScreenCapture()
        // Screen-capture blocking is applied on the main looper, so it runs before FLAG_SECURE is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        // Denied permission: the page hears the result.
        bridge.requestRuntimePermission(Manifest.permission.CAMERA)
        val request = shadowOf(activity).lastRequestedPermission
        // -1 is PERMISSION_DENIED; the activity reports this denial to the page as NEVER_ASK.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        assertTrue(page()!!.contains("PERMISSION_REQUEST_RESULT_V2', {detail: {\"status\":\"NEVER_ASK\",\"permissionName\":\"android.permission.CAMERA\"}"))
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        bridge.requestRuntimePermission(Manifest.permission.CAMERA)
        // Once the permission is granted, the same request reports GRANTED.
        assertTrue(page()!!.contains("\"status\":\"GRANTED\""))
    }

    @Test
    fun aWebErrorShowsRetryWhichReloads() {
        open("invokeUpswing")
        // Invokes the error handler directly with a load failure for a given URL; the error layout
        // is shown, and retry reloads that same failed URL.
        WebViewErrorHandler(fragment).invoke(WebViewErrorData("onReceivedError", -2, "Host not found", "", "https://other.example/a"))
        val retry = fragment.requireView().findViewById<Button>(R.id.retry_button)
        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.error_layout).visibility)
        assertEquals("Retry again", retry.text.toString())
        retry.performClick()
        assertEquals("https://other.example/a", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun aRootedDeviceGetsNoPage() {
        // A cached root check of true makes the fragment show the unsupported-device message
        // instead of the page; its button then acts as go back and finishes the activity.
        SessionCache.cache["ROOT_CHECK"] = true
        open("invokeUpswing")
        assertEquals(listOf("Rooted device not supported", "Go back"), Start.visibleTexts(fragment.requireView()))
        fragment.requireView().findViewById<Button>(R.id.retry_button).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun simsAndSmsGoThroughTheChosenSim() {
        open("invokeUpswing")
        // Without phone permissions the SIM list is empty.
        assertEquals("{\"simCardList\":[]}", bridge.getAvailableSimCardList())
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS)
        val sim = ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(5).setSimSlotIndex(1)
            .setCarrierName("Jio").setDisplayName("SIM 2").setCountryIso("in").buildSubscriptionInfo()
        shadowOf(activity.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfoList(listOf(sim))
        ShadowSubscriptionManager.setDefaultSmsSubscriptionId(5)
        // The single active subscription, id 5 in slot 1, is also the default for SMS, so it is
        // listed with that default type.
        assertTrue(bridge.getAvailableSimCardList().contains("\"simSlotNumber\":1,\"simSubscriptionId\":5,\"simCarrierName\":\"Jio\",\"simDefaultType\":\"SMS\""))
        // A slot number is mapped to its subscription, so the SMS goes through the SmsManager for
        // subscription 5.
        bridge.sendSms(1, "9990001111", "BIND 42")
        val sent = shadowOf(activity.getSystemService(SmsManager::class.java).createForSubscriptionId(5)).lastSentTextMessageParams
        assertEquals("9990001111" to "BIND 42", sent.destinationAddress to sent.text)
        bridge.sendSms(0, "9990001111", "BIND 42")
        // Slot 0 has no SIM, so the page hears that the SIM is not available.
        assertTrue(page()!!.contains("SIM_NOT_AVAILABLE"))
    }

    @Test
    fun yesBankTokenBindsTheSimBySmsFirst() {
        open("invokeUpswing")
        bridge.getYesBankDeviceToken("""{"mobileNumber":"9990002222"}""", "txn-1", "UAT", "client", "secret", "2026-01-01")
        // The YES Bank SDK answers each request: DB009 (bind first), the binding SMS, then the token.
        repeat(3) {
            // Each round runs the vendor activity on the request's intent to obtain its result,
            // feeds that back to the SDK activity, and runs the looper so the next request starts.
            val request = shadowOf(activity).nextStartedActivityForResult
            val vendor = shadowOf(Robolectric.buildActivity(SendOutwardSMSActivity::class.java, request.intent).create().get())
            shadowOf(activity).receiveResult(request.intent, vendor.resultCode, vendor.resultIntent)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val token = page()!!
        // The final event carries the token, marks binding complete, and echoes the transaction id
        // as the reference number.
        assertTrue(token, token.contains("YES_BANK_TOKEN_RECEIVED") && token.contains("\"isBindingComplete\":true") && token.contains("\"yppReferenceNumber\":\"txn-1\""))
    }

    @Test
    fun upiDeviceLockAndBackReachThePage() {
        open("invokeUpswing")
        val upiApp = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.upi"; name = "Pay" }
            nonLocalizedLabel = "Example UPI"
        }
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), upiApp)
        assertEquals("""{"availableUpiApps":[{"applicationId":"com.example.upi","applicationName":"Example UPI"}]}""", bridge.getAvailableUPIApps())
        bridge.initiateUPIIntent("upi://pay?pa=shop@upi&am=10", "com.example.upi")
        val upi = shadowOf(activity).nextStartedActivityForResult
        // The payment intent is started for a result, aimed at the chosen package with the given
        // URI.
        assertEquals("com.example.upi" to "upi://pay?pa=shop@upi&am=10", upi.intent.`package` to upi.intent.dataString)
        shadowOf(activity).receiveResult(upi.intent, 0, null)
        // Any return, here code 0 with no data, is reported to the page.
        assertTrue(page()!!.contains("RETURNED_FROM_UPI_APP"))
        // No biometric and no screen lock set: the device-lock check passes at once.
        Shadow.extract<ShadowBiometricManager>(activity.getSystemService(android.hardware.biometrics.BiometricManager::class.java)).setCanAuthenticate(false)
        // With no biometrics, the device-lock check passes at once and the page is told so.
        bridge.authenticateUserViaDeviceLockOrBiometric()
        assertTrue(page()!!.contains("USER_PASSED_DEVICE_LOCK"))
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(page()!!.contains("DEVICE_BACK_BUTTON_PRESSED"))
        // Back presses go to the page and do not finish the activity.
        assertFalse(activity.isFinishing)
        // The UPI app returns to a recreated screen: its page hears of the return too.
        bridge.initiateUPIIntent("upi://pay?pa=shop@upi&am=10", "com.example.upi")
        // The request code is kept so the result can be delivered to the recreated activity.
        val requestCode = shadowOf(activity).nextStartedActivityForResult.requestCode
        controller.recreate()
        activity = controller.get()
        waitUntil { activity.supportFragmentManager.findFragmentById(android.R.id.content)?.view != null }
        // The recreated activity has a new WebView; page() reads from this field, so it is
        // refreshed here.
        webView = activity.supportFragmentManager.findFragmentById(android.R.id.content)!!.requireView().findViewById(R.id.upswing_web_view)
        // Delivering the result through the new activity's result registry shows the recreated
        // page still hears the return.
        activity.activityResultRegistry.dispatchResult(requestCode, 0, null)
        assertTrue(page()!!.contains("RETURNED_FROM_UPI_APP"))
    }
}
