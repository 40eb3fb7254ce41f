/*
 * Robolectric tests that drive the settings screens against a local server held by ServerRule, and
 * check the intents, toasts, dialogs and server state that result. Before each test, signIn
 * registers session token-1 for the phone in the server's onboarding state and stores the same
 * token in shared preferences. The screens' requests then carry a token the server recognises.
 * Small helpers lay out and click RecyclerView rows, press keypad digits and read the security nav
 * graph's current destination. Assertions then read the server's pins, codes and ignored maps,
 * which the screens changed through their requests.
 */
package ai.meltabex.android.settings

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.R
import ai.meltabex.android.ServerRule
import ai.meltabex.android.data.local.SharedPrefSource
import ai.meltabex.android.onboarding.OnBoardingActivity
import ai.meltabex.android.waitUntil
import android.app.Activity
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Switch
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import meltabex.server.OnboardingRoutes
import meltabex.server.SettingsRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @get:Rule
    val rule = ServerRule()

    private val phone = "9876543210"
    /**
     * A getter rather than a stored value, so every access returns the Application of the test
     * currently running.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MeltabexNeobankApplication
    /**
     * PINs the server holds, keyed by phone number; read after a flow to see what the screens
     * saved.
     */
    private val pins get() = OnboardingRoutes.state(rule.server).pins

    @Before
    fun signIn() {
        // Both halves are needed: the server must know token-1 for this phone, and the app must
        // send token-1, or requests are refused.
        OnboardingRoutes.state(rule.server).sessions["token-1"] = phone
        app.sharedPrefSource.putString(SharedPrefSource.KEY_TOKEN, "token-1")
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views and
     * listeners exist when the test starts clicking.
     */
    private inline fun <reified A : Activity> launch(): A = Robolectric.buildActivity(A::class.java).setup().get()

    /**
     * Runs the tasks posted to the main looper, so posted clicks, navigation and adapter updates
     * take effect before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Clicks the row at position, or the child view id inside it when id is given.
     */
    private fun RecyclerView.clickRow(position: Int, id: Int = View.NO_ID) {
        scrollToPosition(position)
        // The list is not laid out on its own here, so it is measured and laid out into a 480 by
        // 2000 box to bind view holders. Without that, the lookup below returns null and the !!
        // throws.
        measure(0, 0); layout(0, 0, 480, 2000)
        val row = findViewHolderForAdapterPosition(position)!!.itemView
        (if (id == View.NO_ID) row else row.findViewById(id)).performClick()
        idle()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.type(digits: String) = digits.forEach {
        // Each character indexes the key list by its digit value: '7' - '0' is 7, which selects
        // key7. A character that is not a digit falls outside the ten entries and throws.
        findViewById<View>(listOf(R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9)[it - '0']).performClick()
    }

    private fun Activity.delete(times: Int) = repeat(times) { findViewById<View>(R.id.keyBackspace).performClick() }

    /**
     * Reads the destination of the nav graph in securityNavHostFragment; the !! throws if the
     * graph has no current destination yet.
     */
    private fun Activity.at() = Navigation.findNavController(this, R.id.securityNavHostFragment).currentDestination!!.id

    @Test
    fun settingsRowsOpenTheirScreensAndLogoutSignsOut() {
        val activity = launch<SettingsActivity>()
        assertEquals("App Version: 1.0.0", activity.text(R.id.textView45))
        val rows = activity.findViewById<RecyclerView>(R.id.rvSettings)
        // Rows 0, 1, 2, 5 and 6 each start a screen; rows 3 and 4 only show a toast, and row 7 is
        // logout, so those are checked separately.
        mapOf(0 to PersonalDetailActivity::class, 1 to SecurityPinSettingActivity::class, 2 to IgnoredAccountsActivity::class,
            5 to TermsOfUseActivity::class, 6 to PrivacyPolicyActivity::class).forEach { (row, screen) ->
            rows.clickRow(row)
            // nextStartedActivity removes the intent it returns, so each pass sees only the start
            // caused by its own click.
            assertEquals(screen.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
        rows.clickRow(3)
        assertEquals("FAQs are not available", ShadowToast.getTextOfLatestToast())
        rows.clickRow(4)
        assertEquals("Chat is not available", ShadowToast.getTextOfLatestToast())

        // Logout asks first: answering No must close the dialog and leave the activity running.
        rows.clickRow(7)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Are you sure you want to logout?", dialog.findViewById<TextView>(R.id.tvErrorTitle).text)
        dialog.findViewById<View>(R.id.btnNo).performClick()
        assertFalse(dialog.isShowing || activity.isFinishing)
        rows.clickRow(7)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnYes).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(OnBoardingActivity::class.java.name, next.component!!.className)
        // Bitwise test that CLEAR_TASK is among the flags, so onboarding replaces the whole task
        // instead of stacking on it.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(activity.isFinishing)
        // Logout leaves the stored token as an empty string.
        assertEquals("", app.sharedPrefSource.getString(SharedPrefSource.KEY_TOKEN))
    }

    @Test
    fun fingerprintSwitchFollowsTheHardwareAndIsStored() {
        // The shadow of the system BiometricManager lets the test decide whether the device
        // reports it can authenticate.
        val biometrics = Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java))
        biometrics.setCanAuthenticate(false)
        // Each launch builds a fresh activity, so the switch reflects the hardware answer set just
        // before it.
        assertFalse(launch<SecurityPinSettingActivity>().findViewById<Switch>(R.id.switchFingerPrint).isEnabled)
        biometrics.setCanAuthenticate(true)
        val switch = launch<SecurityPinSettingActivity>().findViewById<Switch>(R.id.switchFingerPrint)
        assertTrue(switch.isEnabled && !switch.isChecked)
        // Turning the switch on must write the flag to preferences at once.
        switch.performClick()
        assertTrue(app.sharedPrefSource.getBoolean(SharedPrefSource.KEY_BIOMETRIC_ENABLED))
        // A new activity reads the stored flag, so the switch starts checked.
        assertTrue(launch<SecurityPinSettingActivity>().findViewById<Switch>(R.id.switchFingerPrint).isChecked)
    }

    @Test
    fun changePinChecksTheCurrentPinThenSavesTheNewOne() {
        val activity = launch<SecurityPinSettingActivity>()
        activity.findViewById<View>(R.id.btnChangePin).performClick()
        idle()
        // 1111 is rejected by the server; the error appears and navigation stays on the entry
        // screen.
        activity.type("1111")
        waitUntil { activity.text(R.id.tvErrorMessage) == "Incorrect PIN, please try again" }
        assertEquals(R.id.enterPinFragment, activity.at())
        // 2468 is accepted as the current PIN, which moves on to choosing a new one.
        activity.type("2468")
        waitUntil { activity.at() == R.id.enterNewPinFragment22 }

        // Reusing the current PIN as the new one is refused with a toast; delete(4) then clears
        // the four digits.
        activity.type("2468")
        assertEquals(activity.getString(R.string.error_entered_pin_same_as_current_pin), ShadowToast.getTextOfLatestToast())
        activity.delete(4)
        activity.type("1357")
        idle()
        assertEquals(R.id.confirmNewPinFragment, activity.at())
        // 1350 does not match 1357, so the confirm screen shows an error; deleting one digit and
        // typing 7 makes the entry 1357.
        activity.type("1350")
        assertEquals(activity.getString(R.string.error_entered_pins_dont_match), activity.text(R.id.tvErrorMessage))
        activity.delete(1)
        activity.type("7")
        waitUntil { activity.at() == R.id.destSecurityFragment }
        assertEquals(activity.getString(R.string.pin_changed), ShadowToast.getTextOfLatestToast())
        // The new PIN is what the server now stores for this phone.
        assertEquals("1357", pins[phone])
    }

    @Test
    fun forgotPinResetsThePinWithTheOtp() {
        val activity = launch<SecurityPinSettingActivity>()
        activity.findViewById<View>(R.id.btnChangePin).performClick()
        idle()
        activity.findViewById<View>(R.id.btnForgotPin).performClick()
        waitUntil { activity.at() == R.id.forgotPinOTPFragment }
        assertEquals("Enter the OTP sent to $phone", activity.text(R.id.tvOTPDescription))
        val codes = SettingsRoutes.state(rule.server).codes
        // The code the server issued when the forgot-PIN screen opened.
        val first = codes[phone]!!
        val otp = activity.findViewById<TextView>(R.id.etMobileOTP)
        // Picks a six-digit value that differs from the issued code, so the server must refuse it.
        otp.text = if (first == "000000") "111111" else "000000"
        waitUntil { activity.text(R.id.tvErrorMessage) == "Incorrect OTP, please try again" }

        // Emptying the codes means the wait below can only pass once the resend has produced a
        // fresh code.
        codes.clear()
        activity.findViewById<View>(R.id.tvResendOtp).performClick()
        waitUntil { codes[phone] != null }
        otp.text = codes[phone]
        waitUntil { activity.at() == R.id.enterNewPinFragment22 }
        // The new PIN is entered twice, once on the new-PIN screen and once on the confirm screen.
        activity.type("9753")
        idle()
        activity.type("9753")
        waitUntil { activity.at() == R.id.destSecurityFragment }
        assertEquals("9753", pins[phone])
    }

    @Test
    fun ignoredAccountsListAndStopIgnoring() {
        val activity = launch<IgnoredAccountsActivity>()
        val list = activity.findViewById<RecyclerView>(R.id.rvIgnoredAccounts)
        // The server starts this phone with two ignored accounts.
        waitUntil { list.adapter!!.itemCount == 2 }
        // Clicks the stop-ignoring control inside the first row, not the row itself.
        list.clickRow(0, R.id.tvStopIgnoring)
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals("HDFC Bank XX4821 is no longer ignored", ShadowToast.getTextOfLatestToast())
        // Only the second account is left ignored on the server.
        assertEquals(listOf("acc-2002"), SettingsRoutes.state(rule.server).ignored[phone]!!.map { it.get("accountId").asString })

        // A token with no session on the server makes the request fail, and the screen asks the
        // user to log in again.
        app.sharedPrefSource.putString(SharedPrefSource.KEY_TOKEN, "expired")
        launch<IgnoredAccountsActivity>()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Please log in again" }
    }

    @Test
    fun policyPagesLoadTheirUrlsAndHandTelAndMailLinksOn() {
        // Both activities are launched before the loop, each paired with the page its WebView must
        // load.
        for ((activity, url) in listOf(launch<PrivacyPolicyActivity>() to "https://app.example/policy-beta.html",
                launch<TermsOfUseActivity>() to "https://company.example/terms-of-use.html")) {
            val web = activity.findViewById<WebView>(if (activity is PrivacyPolicyActivity) R.id.privacyPolicyWebView else R.id.meltabexWebView)
            assertEquals(url, shadowOf(web).lastLoadedUrl)
            // tel links must open the dialler with ACTION_DIAL and mailto links ACTION_VIEW, each
            // carrying the link unchanged as its data.
            for ((link, action) in listOf("tel:1800123456" to Intent.ACTION_DIAL, "mailto:care@example.com" to Intent.ACTION_VIEW)) {
                // true means the WebView does not load the link itself and leaves it to the
                // started activity.
                assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request(link)))
                // Read from the application's shadow, because two activities are alive and the
                // start is not tied to the one under test.
                val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                assertEquals(action to link, next.action to next.dataString)
            }
        }
    }

    /**
     * A GET request for the main frame, made with a user gesture and no headers, that returns link
     * as its URL.
     */
    private fun request(link: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(link)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
