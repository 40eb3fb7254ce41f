/*
 * Exercises OnBoardingActivity's routes against the test server: welcome with the SMS permission,
 * phone and OTP login, OTP from an SMS Retriever broadcast, PIN setup and app unlock. OTP codes,
 * PINs and logged events are read back from the server's onboarding state, keyed by phone number.
 * This lets the tests type exactly what the server issued. logIn signs in through the auth
 * repository without the screens. After it, a launch goes straight on to HomeActivity, seen
 * through the shadow's next started activity.
 */
package ai.meltabex.android.onboarding

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.R
import ai.meltabex.android.ServerRule
import ai.meltabex.android.waitUntil
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import meltabex.server.OnboardingRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    @get:Rule
    val rule = ServerRule()

    private val app get() = RuntimeEnvironment.getApplication() as MeltabexNeobankApplication
    /**
     * Reread on each access, so a resent code replaces the one seen before.
     */
    private val codes get() = OnboardingRoutes.state(rule.server).codes
    private val phone = "9876543210"

    private fun launch(intent: Intent = Intent(app, OnBoardingActivity::class.java)) =
        Robolectric.buildActivity(OnBoardingActivity::class.java, intent).setup().get()

    private fun OnBoardingActivity.nav(): NavController =
        (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.click(id: Int) = findViewById<android.view.View>(id).performClick()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Each character c is clicked as the view R.id.key<c>, found by reflection; a character with
     * no such id throws NoSuchFieldException.
     */
    private fun Activity.keys(pin: String) = pin.forEach { click(R.id::class.java.getField("key$it").getInt(null)) }

    private fun Activity.awaitStarted(): Intent {
        var started: Intent? = null
        // nextStartedActivity removes the intent it returns, so a second call finds the next one;
        // started keeps the first non-null intent.
        waitUntil { shadowOf(this).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    /** Logs in through the server as the seeded user (PIN 2468). */
    private fun logIn() {
        // verifyOtp uses the code the server issued for this request, so the request must come
        // first.
        app.repoProvider.authRepo.requestOtp(phone)
        app.repoProvider.authRepo.verifyOtp(phone, codes.getValue(phone))
    }

    private fun atPhoneScreen(): OnBoardingActivity = launch().apply {
        waitUntil { nav().currentDestination?.id == R.id.fragmentWelcome }
        click(R.id.btnGetStarted)
        // Get started opens a permission dialog, and its negative button skips the request.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btnDialogNegative).performClick()
        waitUntil { nav().currentDestination?.id == R.id.destPhoneNumberFragment }
    }

    @Test
    fun startRoutesByTheSession() {
        atPhoneScreen().apply {
            // Reaching the phone screen logs an event on the server.
            waitUntil { "Lets get started tapped" in OnboardingRoutes.state(rule.server).events }
            type(R.id.etPhoneNumber, phone)
            click(R.id.btnNext)
            waitUntil { nav().currentDestination?.id == R.id.destOTPFragment }
        }
        // An OTP was asked for and not entered: the next start resumes at the OTP screen.
        launch().apply { waitUntil { nav().currentDestination?.id == R.id.destOTPFragment } }
        // Logged in: on to home with the link's params among the extras.
        logIn()
        // The launch carries a data uri whose deepLinking query parameter is expected among
        // HomeActivity's extras.
        launch(Intent(app, OnBoardingActivity::class.java).setData(Uri.parse("https://meltabex.app/open?deepLinking=active_saving_plans"))).apply {
            val started = awaitStarted()
            assertEquals("ai.meltabex.android.home.HomeActivity", started.component!!.className)
            assertEquals("active_saving_plans", started.getStringExtra("deepLinking"))
            // Onboarding finishes itself after handing over to home.
            assertTrue(isFinishing)
        }
    }

    @Test
    fun welcomeAsksForSmsPermissionAndMovesOnWhenDenied() {
        launch().apply {
            waitUntil { nav().currentDestination?.id == R.id.fragmentWelcome }
            click(R.id.btnGetStarted)
            ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btnDialogPositive).performClick()
            val request = shadowOf(this).lastRequestedPermission
            // Both requested permissions are denied, and the flow still moves on to the phone
            // screen.
            onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_DENIED })
            waitUntil { nav().currentDestination?.id == R.id.destPhoneNumberFragment }
            waitUntil { "Sms Permission Denied" in OnboardingRoutes.state(rule.server).events }
        }
    }

    @Test
    fun phoneAndOtpLogin() {
        atPhoneScreen().apply {
            click(R.id.btnNext)
            // An empty number and a short number give different error messages.
            assertEquals("Enter your 10 digit phone number", text(R.id.tvErrorMessage))
            type(R.id.etPhoneNumber, "12345")
            click(R.id.btnNext)
            assertEquals(getString(R.string.error_invalid_phone_number), text(R.id.tvErrorMessage))
            type(R.id.etPhoneNumber, phone)
            click(R.id.btnNext)
            waitUntil { nav().currentDestination?.id == R.id.destOTPFragment }
            val first = codes.getValue(phone)
            click(R.id.tvResendOtp)
            // Resend replaces the server's code, so the first code becomes stale.
            waitUntil { codes[phone] != first }
            type(R.id.etMobileOTP, first)
            waitUntil { text(R.id.tvErrorMessage).isNotEmpty() }
            // The stale code is refused with this message.
            assertEquals("Incorrect OTP, please try again", text(R.id.tvErrorMessage))
            // Entering the current code is enough to verify, with no button pressed, and it leads
            // to home.
            type(R.id.etMobileOTP, codes.getValue(phone))
            assertEquals("ai.meltabex.android.home.HomeActivity", awaitStarted().component!!.className)
            assertTrue(app.repoProvider.authRepo.isLoggedIn())
        }
    }

    @Test
    fun otpFromTheRetrievedSms() {
        atPhoneScreen().apply {
            type(R.id.etPhoneNumber, "9123456780")
            click(R.id.btnNext)
            waitUntil { nav().currentDestination?.id == R.id.destOTPFragment }
            // A successful SMS Retriever broadcast carries a message with the code inside, and the
            // app logs in from it alone.
            app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(Bundle().apply {
                putParcelable(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
                putString(SmsRetriever.EXTRA_SMS_MESSAGE, "Your Meltabex OTP is ${codes.getValue("9123456780")}")
            }))
            awaitStarted()
            assertTrue(app.repoProvider.authRepo.isLoggedIn())
        }
    }

    @Test
    fun firstPinSetup() {
        logIn()
        launch().apply {
            awaitStarted()
            // Logged in, the test navigates straight to PIN creation.
            nav().navigate(R.id.createSecurityPinFragment)
            // Idling creates the fragment before the keys are pressed.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            keys("1357")
            waitUntil { nav().currentDestination?.id == R.id.confirmSecurityPinFragment }
            // A mismatching confirmation shows the error; four backspaces clear it before the
            // matching PIN.
            keys("1375")
            assertEquals(getString(R.string.error_pins_dont_match), text(R.id.tvErrorMessage))
            repeat(4) { click(R.id.keyBackspace) }
            keys("1357")
            awaitStarted()
            // The confirmed PIN is stored on the server for this phone.
            assertEquals("1357", OnboardingRoutes.state(rule.server).pins[phone])
        }
    }

    @Test
    fun appUnlockWithThePin() {
        logIn()
        val activity = launch()
        activity.awaitStarted()
        app.onAppForegrounded()
        // Foregrounding the app shows the PIN validation fragment.
        waitUntil { activity.supportFragmentManager.fragments.any { it is ValidateAppPinFragment } }
        activity.keys("1111")
        waitUntil { activity.text(R.id.tvErrorMessage).isNotEmpty() }
        assertEquals("Incorrect PIN, please try again", activity.text(R.id.tvErrorMessage))
        // The seeded PIN 2468 dismisses the validation fragment.
        activity.keys("2468")
        waitUntil { activity.supportFragmentManager.fragments.none { it is ValidateAppPinFragment } }
        // Forgot PIN: signed out, back to the OTP login.
        activity.showPinValidation()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Forgot PIN from the toolbar menu restarts onboarding and signs the user out.
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_forgot_pin, 0)
        assertEquals(OnBoardingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(app.repoProvider.authRepo.isLoggedIn())
    }
}
