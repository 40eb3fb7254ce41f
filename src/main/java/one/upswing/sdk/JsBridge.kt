/*
 * Connects a WebView page's JavaScript to native Android features. Each @JavascriptInterface
 * method can be called by the page: permissions, SMS and SIM access, clipboard, screen-capture
 * flags, app and device queries, encrypted key-value storage, Ed25519 signing, and launching
 * settings, UPI, browser and custom-tab intents. Every method except getSDKFlavor first calls
 * ensureSdkReady, which posts the fragment's current URL to sdkInitializer. Synchronous answers go
 * back as Strings or Booleans, with structured data encoded as JSON by Gson. Asynchronous results
 * go out through permissionManager callbacks, analyticsLogger events, the shared view model or
 * fragment methods. State shared between calls lives in preferenceStore, SessionCache.cache,
 * permissionManager.pendingGroups, WebAppHosts.allowedHosts and PendingEvents.pending.
 */
package one.upswing.sdk

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.telephony.SubscriptionManager
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.Toast
import androidx.core.net.toUri
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import one.upswing.sdk.partnerprefconfig.domain.model.SDKRemoteConfigData
import one.upswing.sdk.partnerprefconfig.util.PartnerPrefConfigDeserializer
import one.upswing.sdk.util.BiometricAuthSelector
import one.upswing.sdk.util.CustomerHandler
import one.upswing.sdk.yesbank.data.YesBankRequestDataWrapper
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer

/**
 * Calls from JavaScript arrive on the WebView's bridge thread, not the main thread. For that
 * reason, window and authentication work below is moved onto lifecycleScope with Dispatchers.Main.
 */
internal class JsBridge(

    val activity: Activity,
    val fragment: UpswingWebViewFragment,
    val permissionManager: PermissionRequester,
    val preferenceStore: PermissionPreferences,
    val deviceInfo: DeviceIdProvider,
    val lifecycleScope: LifecycleCoroutineScope,
    val analyticsLogger: EventPublisherProvider,
    val sdkInitializer: MessageSink,
    val biometricAuth: BiometricAuthSelector,
    val simCardManager: SmsUtil,
    val viewModel: SharedViewModel
) {

    /**
     * Returns at once, because accept runs later as a main-thread coroutine and reads
     * fragment.currentUrl only when it runs. If the lifecycle behind lifecycleScope is destroyed,
     * the coroutine is cancelled and accept is never called.
     */
    fun ensureSdkReady() {
        lifecycleScope.launch(Dispatchers.Main) {
            sdkInitializer.accept(fragment.currentUrl)
        }
    }

    @JavascriptInterface
    fun askPermissionsFromSettings() {
        ensureSdkReady()
        // Opens this app's system "App info" screen, built from a package: URI. requireContext and
        // requireActivity throw IllegalStateException if the fragment is not attached.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", fragment.requireContext().packageName, null)
        fragment.requireActivity().startActivity(intent)
    }

    @JavascriptInterface
    fun authenticateUserViaDeviceLockOrBiometric() {
        ensureSdkReady()
        // The prompt is started on the main thread. Each of the three outcome callbacks receives
        // this bridge.
        lifecycleScope.launch(Dispatchers.Main) {
            biometricAuth.authUtil.authenticate(
                onSuccess =
                    AuthSuccessCallback(
                        this@JsBridge
                    ),
                onError =
                    AuthErrorCallback(
                        this@JsBridge
                    ),
                onFailure =
                    AuthFailureCallback(
                        this@JsBridge
                    )
            )
        }
    }

    @JavascriptInterface
    fun clear() {
        ensureSdkReady()
        // Unlike logout, this only resets the session and leaves the fragment open. The reset runs
        // inside lifecycleScope instead of on the bridge thread.
        lifecycleScope.launch { preferenceStore.resetSession() }
    }

    @JavascriptInterface
    fun copySensitiveDataToClipboard(base64String: String) {
        ensureSdkReady()
        // The string is passed unchanged; this method does not decode it.
        Base64Util.copyToClipboard(activity, base64String)
    }

    @JavascriptInterface
    fun createToast(message: String) {
        ensureSdkReady()
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    @JavascriptInterface
    fun disableScreenCapture() {
        ensureSdkReady()
        // FLAG_SECURE blocks screenshots and screen recording of this window. Window flags must be
        // changed on the UI thread, hence Dispatchers.Main.
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                activity.window.setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE
                )
            } catch (e: Exception) {
                e.message
            }
        }
    }

    @JavascriptInterface
    fun enableScreenCapture() {
        ensureSdkReady()
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                // Clearing FLAG_SECURE undoes disableScreenCapture.
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            } catch (e: Exception) {
                e.message
            }
        }
    }

    @JavascriptInterface
    fun existSdk() {
        ensureSdkReady()
        // Closes the fragment that hosts the WebView.
        fragment.closeFragment()
    }

    @JavascriptInterface
    fun fetchManifestDeclaredPermissions(): String {
        ensureSdkReady()
        val gson = Gson()
        // Returns the permissions this app's manifest requests. It gives an empty list if none are
        // declared or if the lookup throws. For example, two declared permissions come back as the
        // JSON array ["android.permission.INTERNET","android.permission.SEND_SMS"].
        val permissions: List<String> = try {
            fragment.requireContext().packageManager
                .getPackageInfo(fragment.requireContext().packageName, PackageManager.GET_PERMISSIONS)
                .requestedPermissions?.toList() ?: emptyList()
        } catch (e: Exception) {
            e.message
            emptyList()
        }
        return gson.toJson(permissions)
    }

    @JavascriptInterface
    fun generateSignature(message: String): String {
        ensureSdkReady()
        // Kotlin's toByteArray encodes with UTF-8, so the page must sign the same UTF-8 text it
        // verifies.
        val data = message.toByteArray()
        // The private key is loaded once and then kept in the session cache
        val privateKey = SessionCache.cache.getOrPut("PVT_KEY") { preferenceStore.getPrivateKey() } as Ed25519PrivateKeyParameters
        // init(true, ...) puts the signer in signing mode, and the whole message is fed in one
        // update. The 64-byte Ed25519 signature is then Base64-encoded. The cast on the cached
        // value throws ClassCastException if anything other than Ed25519PrivateKeyParameters is
        // stored under that key.
        val signer = Ed25519Signer().apply { init(true, privateKey); update(data, 0, data.size) }
        return Base64Util.encode(signer.generateSignature())
    }

    @JavascriptInterface
    @Throws(PackageManager.NameNotFoundException::class)
    fun getAppInformation(): String {
        ensureSdkReady()
        // Nothing here catches NameNotFoundException; the @Throws annotation only declares it.
        return com.google.gson.Gson().toJson(getAppInfo(activity))
    }

    @JavascriptInterface
    fun getAppListUsingUpswingSdk(): String {
        ensureSdkReady()
        // Lists apps that can handle the given URI and wraps them as
        // {"availableAppsUsingUpswingSdk":[...]}.
        val list = (Base64Util.getAppsForUri(activity, "examplesdk://analytics.app.packages.example".toUri()))
        val map = mapOf("availableAppsUsingUpswingSdk" to list)
        return com.google.gson.Gson().toJson(map)
    }

    @JavascriptInterface
    fun getAvailableSimCardList(): String {
        ensureSdkReady()
        val sims = simCardManager.getSimCardList()
        // Wrapping the list under a key gives the page a JSON object, {"simCardList":[...]},
        // rather than a bare array.
        val map = mapOf("simCardList" to sims)
        return com.google.gson.Gson().toJson(map)
    }

    @JavascriptInterface
    fun getAvailableUPIApps(): String {
        ensureSdkReady()
        val list =
            (Base64Util.getAppsForUri(activity, "upi://pay".toUri()))
        val map = mapOf("availableUpiApps" to list)
        return com.google.gson.Gson().toJson(map)
    }

    @JavascriptInterface
    fun getDeviceId(): String {
        ensureSdkReady()
        return deviceInfo.getDeviceId()
    }

    @JavascriptInterface
    fun getDeviceSpecs(): String {
        ensureSdkReady()
        return com.google.gson.Gson().toJson(deviceInfo.getDeviceSpecs())
    }

    @JavascriptInterface
    fun getItem(key: String?): String {
        ensureSdkReady()
        // A null key is looked up as the empty key. A missing value and an empty stored value both
        // come back as "".
        return preferenceStore.getSecureValue(key.orEmpty()).orEmpty()
    }

    @JavascriptInterface
    fun getPartnerUid(): String {
        ensureSdkReady()
        return preferenceStore.getInternalCustomerId()
    }

    @JavascriptInterface
    fun getPhoneStatePermission() {
        ensureSdkReady()
        // The request is made only when the permission is missing. hasReadPhoneStatePermission
        // also calls ensureSdkReady, so one call here triggers it twice.
        if (!hasReadPhoneStatePermission()) {
            // The groups are queued on the shared pendingGroups before request is called. The
            // outcome is only logged, not returned to the page.
            permissionManager.pendingGroups.addAll(arrayOf(PermissionGroup.PhoneState))
            permissionManager.request { status ->
                analyticsLogger.logPermissionResult(status)
            }
        }
    }

    @JavascriptInterface
    fun getSDKFlavor(): String {
        // Returns a fixed value, and it is the only method here that skips ensureSdkReady.
        return "prodWithoutTink"
    }

    @JavascriptInterface
    fun getSimSubscriptionIdFromSlot(simSlotIndex: Int): Int {
        ensureSdkReady()
        val subscriptionManager = activity.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        val permissionManager = permissionManager

        // getActiveSubscriptionInfoForSimSlotIndex needs READ_PHONE_STATE, hence the check. The
        // method returns -1 when the permission is missing or the slot has no active subscription.
        // For example, slot 1 on a single-SIM phone gives null, then -1.
        return if (permissionManager.isGranted(Manifest.permission.READ_PHONE_STATE)) {
            subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(simSlotIndex)?.subscriptionId ?: -1
        } else {
            -1
        }
    }

    @JavascriptInterface
    fun getSmsAndReadPhoneStatePermissions() {
        ensureSdkReady()
        // Unlike getSmsPermission and getPhoneStatePermission, this queues both groups without
        // checking whether they are already granted.
        permissionManager.pendingGroups.addAll(arrayOf(PermissionGroup.Sms, PermissionGroup.PhoneState))
        permissionManager.request { result ->
            if (result == PermissionResult.GRANTED) {
                fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                }
            }
            result.name
            // Every outcome is logged, whether granted or not.
            analyticsLogger.logPermissionResult(result)
        }
    }

    @JavascriptInterface
    fun getSmsPermission() {
        ensureSdkReady()
        // The SMS check looks only at SEND_SMS (see hasSmsPermission).
        if (!hasSmsPermission()) {
            permissionManager.pendingGroups.addAll(arrayOf(PermissionGroup.Sms))
            permissionManager.request { status ->
                analyticsLogger.logPermissionResult(status)
            }
        }
    }

    @JavascriptInterface
    fun getWebViewVersion(): String {
        ensureSdkReady()
        // Returns the fragment's full user-agent string as is, not a separate version number.
        return fragment.userAgent
    }

    @JavascriptInterface
    fun getYesBankDeviceToken(
        otherdata: String,
        txnId: String,
        environment: String,
        clientId: String,
        clientSecret: String,
        requestedAt: String
    ) {
        ensureSdkReady()
        // Six-argument overload. JavaScript callers choose between the getYesBankDeviceToken
        // overloads by how many arguments they pass.
        val data = YesBankRequestDataWrapper(
            otherdata,
            txnId,
            environment,
            clientId,
            clientSecret,
            requestedAt
        )
        fragment.launchYesBank(data)
    }

    @JavascriptInterface
    fun hasNotificationEnabled(): Boolean {
        ensureSdkReady()
        return permissionManager.isNotificationGranted()
    }

    @JavascriptInterface
    fun hasReadPhoneStatePermission(): Boolean {
        ensureSdkReady()
        return permissionManager.isGranted(Manifest.permission.READ_PHONE_STATE)
    }

    @JavascriptInterface
    fun hasSmsPermission(): Boolean {
        ensureSdkReady()
        // Only SEND_SMS is tested, so other SMS permissions do not affect the result.
        return permissionManager.isGranted(Manifest.permission.SEND_SMS)
    }

    @JavascriptInterface
    fun initiateCustomer() {
        ensureSdkReady()
        // The safe calls skip tracking when the logger or its storage is null.
        fragment.upswingEventLogger?.getStorage()?.trackEvent("", "", "INITIATED", "BEFORE")
        // If SdkState.initiateCustomer is null, nothing happens and InitiateCustomerCallback is
        // never invoked.
        SdkState.initiateCustomer?.initiateCustomer(InitiateCustomerCallback(fragment))
    }

    @JavascriptInterface
    fun initiateUPIIntent(uri: String, packageName: String) {
        ensureSdkReady()
        try {
            // If no app can take the UPI intent, the ActivityNotFoundException is rethrown to the
            // bridge caller.
            fragment.permissionRequestLauncher.launch(
                UpiPaymentRequiredData(
                    upiIntentDeepLink = uri.toUri(),
                    upiAppPackageName = packageName
                )
            )
        } catch (e: ActivityNotFoundException) {
            fragment.requireContext()
            throw e
        }
    }

    @JavascriptInterface
    fun isAppInstalled(packageNameOrScheme: String): Boolean {
        ensureSdkReady()
        return Base64Util.isInstalled(activity, packageNameOrScheme)
    }

    @JavascriptInterface
    fun isCustomerInitialized(): Boolean {
        ensureSdkReady()
        return preferenceStore.isCustomerInitialized()
    }

    @JavascriptInterface
    fun isDeveloperModeEnabled(): Boolean {
        ensureSdkReady()
        // Any nonzero value counts as enabled. If the setting is absent, the default 0 makes the
        // result false.
        return Settings.Secure.getInt(activity.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0
    }

    @JavascriptInterface
    fun isDeviceLockOrBiometricAvailable(): Boolean {
        ensureSdkReady()
        return biometricAuth.authUtil.isAuthAvailable()
    }

    @JavascriptInterface
    fun isDeviceRooted(): Boolean {
        ensureSdkReady()
        // RootCheck runs only on the first call of a session. Later calls return the cached result
        // without checking again.
        return SessionCache.cache.getOrPut("ROOT_CHECK") {
            RootCheck()
        } as Boolean
    }

    @JavascriptInterface
    fun isPciSubmitHandlerEnabled(): Boolean {
        ensureSdkReady()
        // This is true only while a listener is registered on CustomerHandler; pciSubmitHandler
        // forwards to that same listener.
        return CustomerHandler.pciListener != null
    }

    @JavascriptInterface
    fun isPermissionGranted(androidPermissionName: String): Boolean {
        ensureSdkReady()
        return permissionManager.isGranted(androidPermissionName)
    }

    @JavascriptInterface
    fun isPersistentStorageLoaded(): Boolean {
        ensureSdkReady()
        // Always returns true; nothing is checked.
        return true
    }

    @JavascriptInterface
    fun launchExternalUri(uri: String) {
        ensureSdkReady()
        val intent = Intent(Intent.ACTION_VIEW, uri.toUri())
        // Checking resolveActivity first avoids ActivityNotFoundException. When no app can view
        // the URI, a launch failure is reported instead.
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        } else {
            analyticsLogger.reportLaunchFailure()
        }
    }

    @JavascriptInterface
    fun launchInternalUri(uri: String?) {
        ensureSdkReady()
        // A new launcher is created on each call. The URL opens in a custom tab only if binding to
        // the service succeeds. Once it does, uri must be non-null or the !! throws.
        val customTabsHelper = CustomTabLauncher(activity)
        if (customTabsHelper.bindService()) {
            customTabsHelper.launchUrl(uri!!.toUri())
        } else {
            analyticsLogger.reportLaunchFailure()
        }
    }

    @JavascriptInterface
    fun logout() {
        ensureSdkReady()
        // Resets the session synchronously on the bridge thread and then closes the fragment.
        preferenceStore.resetSession()
        fragment.closeFragment()
    }

    @JavascriptInterface
    fun onCopiedCardDetail(status: String) {
        ensureSdkReady()
        // The match is exact and case-sensitive. For example, "success" or "DENIED" becomes
        // Failure carrying that raw string.
        if (status == "SUCCESS") {
            viewModel.viewModelScope.launch {
                viewModel.handleCopiedCardDetail(CopiedCardStatus.Success)
            }
        } else {
            viewModel.viewModelScope.launch {
                viewModel.handleCopiedCardDetail(CopiedCardStatus.Failure(status))
            }
        }
    }

    @JavascriptInterface
    fun onGuestSessionPollingOver() {
        ensureSdkReady()
        // Clears both in-memory keys and the stored private key. This undoes what
        // validateGuestSessionToken saved.
        fragment.privateKey = null
        fragment.publicKey = null
        fragment.sharedPreferenceStore.clearPrivateKey()
    }

    @JavascriptInterface
    fun pciSubmitHandler(encryptedString: String) {
        ensureSdkReady()
        // If no listener is registered, the string is dropped without error.
        CustomerHandler.pciListener?.onPciSubmitted(encryptedString)
    }

    @JavascriptInterface
    fun removeItem(key: String?) {
        ensureSdkReady()
        preferenceStore.removeSecureValue(key.orEmpty())
    }

    @JavascriptInterface
    fun requestRuntimePermission(androidPermissionName: String) {
        ensureSdkReady()
        // Any permission name is wrapped as a custom group. The result is published as, for
        // example, {"status":"GRANTED","permissionName":"android.permission.CAMERA"}.
        permissionManager.pendingGroups.addAll(arrayOf(PermissionGroup.Custom(androidPermissionName)))
        permissionManager.request { result ->
            analyticsLogger.publish(
                eventName = SdkEvent.PERMISSION_REQUEST_RESULT_V2,
                payload = analyticsLogger.gson.toJson(
                    mapOf(
                        "status" to result.name,
                        "permissionName" to androidPermissionName
                    )
                )
            )
        }
    }

    @JavascriptInterface
    fun selectSIMCard() {
        ensureSdkReady()
        val simCardManager = simCardManager
        simCardManager.selectSimCard()
    }

    @JavascriptInterface
    fun sendSms(simSlotIndex: Int, recipientMobileNumber: String, message: String) {
        ensureSdkReady()
        activity.applicationContext
        // Sending uses the given SIM slot index through simCardManager.
        simCardManager.sendSms(simSlotIndex, recipientMobileNumber, message)
    }

    @JavascriptInterface
    fun sendSmsViaIntent(mobileNumber: String, message: String) {
        ensureSdkReady()

        // ACTION_SENDTO with an smsto: URI opens an SMS app with the recipient and body filled in,
        // and the user sends from there.
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = "smsto:$mobileNumber".toUri()
        intent.putExtra("sms_body", message)

        try {
            // If no app can handle the intent, a failure event is published instead of starting
            // anything.
            if (intent.resolveActivity(simCardManager.context.packageManager) != null) {
                simCardManager.context.startActivity(intent)
            } else {
                simCardManager.analyticsLogger.publish(
                    eventName = SdkEvent.SMS_SEND_VIA_INTENT_FAILURE,
                    payload = simCardManager.analyticsLogger.gson.toJson(mapOf("error" to "No app available to handle SMS intent"))
                )
            }
        } catch (e: Exception) {
            // Any exception while starting also becomes a failure event. A null message is
            // replaced with "Unknown Exception".
            simCardManager.analyticsLogger.publish(
                eventName = SdkEvent.SMS_SEND_VIA_INTENT_FAILURE,
                payload = simCardManager.analyticsLogger.gson.toJson(
                    mapOf(
                        "error" to (
                            e.localizedMessage
                                ?: "Unknown Exception"
                            )
                    )
                )
            )
        }
    }

    @JavascriptInterface
    fun setAllowedUrlsForCameraAndLocationInWebView(json: String) {
        ensureSdkReady()
        val urlList = json.let {
            val jsonObject = Gson().fromJson(it, JsonObject::class.java)
            val urls = jsonObject.getAsJsonArray("urlList")
            urls.mapNotNull { el -> el.asString }
        }
        // Entries are only added; nothing here removes earlier ones.
        WebAppHosts.allowedHosts.addAll(urlList)
    }

    @JavascriptInterface
    fun setExternalUrls(json: String) {
        ensureSdkReady()
        val urlList = json.let {
            val jsonObject = Gson().fromJson(it, JsonObject::class.java)
            val urls = jsonObject.getAsJsonArray("urlList")
            urls.mapNotNull { el -> el.asString }
        }
        // Uses the same parsing as setAllowedUrlsForCameraAndLocationInWebView, but the strings go
        // to PendingEvents.pending.
        PendingEvents.pending.addAll(urlList)
    }

    @JavascriptInterface
    fun setItem(
        key: String?,
        value: String?
    ) {
        ensureSdkReady()
        // Null key or value are stored as "", so setItem(null, "x") writes under the empty key.
        preferenceStore.setSecureValue(key.orEmpty(), value.orEmpty())
    }

    @JavascriptInterface
    fun setSDKRemoteConfig(configData: String?) {
        ensureSdkReady()
        try {
            // Nothing is saved for null input. Parsing uses PartnerPrefConfigDeserializer, and any
            // parse or save error is caught, so the previously saved config is not overwritten.
            val sdkRemoteConfig: SDKRemoteConfigData? = configData?.let {
                GsonBuilder()
                    .registerTypeAdapter(
                        SDKRemoteConfigData::class.java,
                        PartnerPrefConfigDeserializer()
                    ).create()
                    .fromJson(configData, SDKRemoteConfigData::class.java)
            }
            sdkRemoteConfig?.let {
                preferenceStore.saveRemoteConfig(it)
            }
        } catch (e: Exception) {
            e.localizedMessage
        }
    }

    @JavascriptInterface
    fun validateGuestSessionToken(token: String) {
        ensureSdkReady()
        // On a mismatch nothing happens. On a match, fragment.privateKey must still be set; after
        // onGuestSessionPollingOver has nulled it, the !! throws.
        if (fragment.guestSessionToken == token) {
            fragment.sharedPreferenceStore.setPrivateKey(fragment.privateKey!!)
        }
    }

    @JavascriptInterface
    fun version(): String {
        ensureSdkReady()
        return "1.2.3"
    }

    @JavascriptInterface
    fun webAppLoaded() {
        ensureSdkReady()
        // Called by the page once it has loaded, so the theme mode is published after the page can
        // receive it.
        fragment.publishThemeMode()
    }

    @JavascriptInterface
    fun getYesBankDeviceToken(
        otherdata: String,
        txnId: String,
        environment: String,
        clientId: String,
        clientSecret: String,
        requestedAt: String,
        supportsRawLib: Boolean
    ) {
        ensureSdkReady()
        // Same as the six-argument overload but also passes supportsRawLib to the wrapper.
        val data = YesBankRequestDataWrapper(
            otherdata,
            txnId,
            environment,
            clientId,
            clientSecret,
            requestedAt,
            supportsRawLib
        )
        fragment.launchYesBank(data)
    }

    // Variant without other data and transaction id
    @JavascriptInterface
    fun getYesBankDeviceToken(
        environment: String,
        clientId: String,
        clientSecret: String,
        requestedAt: String
    ) {
        ensureSdkReady()
        // Named arguments make clear that otherData and txnId are sent as null.
        val data = YesBankRequestDataWrapper(
            otherData = null,
            txnId = null,
            environment = environment,
            clientId = clientId,
            clientSecret = clientSecret,
            requestedAt = requestedAt
        )
        fragment.launchYesBank(data)
    }

}
