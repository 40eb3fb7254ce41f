/*
 * Drives BankAccountValidationActivity under Robolectric against the server held by ServerRule.
 * start plants a session for a phone, stores its token and launches the activity. Each test then
 * reads the OTP the server recorded in codes and types it into the screen. The three cases are: a
 * verified phone that ends with RESULT_OK, a wrong code followed by a resend, and a phone with no
 * account whose edited details go through a fresh OTP. codes is shared server state, so a test
 * clears it before any action that should send a new code and then waits for the entry to come
 * back.
 */
package ai.meltabex.android.bank_account

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.R
import ai.meltabex.android.ServerRule
import ai.meltabex.android.data.local.SharedPrefSource
import ai.meltabex.android.waitUntil
import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.app.core.bankaccount.BankAccountValidationViewModel
import meltabex.server.BankValidationRoutes
import meltabex.server.OnboardingRoutes
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** BankAccountValidationActivity as the saving-plan screens start it (request 6668), with the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class BankAccountValidationTest {

    @get:Rule
    val serverRule = ServerRule()

    /**
     * A getter rather than a stored value, so every read goes to the server's current state. It is
     * keyed by phone number and holds the code sent to that phone.
     */
    private val codes get() = BankValidationRoutes.state(serverRule.server).codes

    /** Signs [phone] in and starts the validation; it asks for an OTP at once. */
    private fun start(phone: String): Activity {
        // The session must exist on the server, and the token in shared preferences, before the
        // activity is built. The activity asks for an OTP as soon as it is set up.
        OnboardingRoutes.state(serverRule.server).sessions["t"] = phone
        (RuntimeEnvironment.getApplication() as MeltabexNeobankApplication).sharedPrefSource.putString(SharedPrefSource.KEY_TOKEN, "t")
        // The OTP has gone out and its reply (the number it went to) has reached the app.
        return Robolectric.buildActivity(BankAccountValidationActivity::class.java).setup().get().also { activity ->
            waitUntil { codes[phone] != null && ViewModelProvider(activity as ComponentActivity)[BankAccountValidationViewModel::class.java].mobileNumber() != null }
        }
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.typeOtp(code: String) = findViewById<EditText>(R.id.etMobileOTP).setText(code)

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * False when the id is absent from the current layout, so waits on it also detect that the
     * screen has switched to another layout.
     */
    private fun Activity.shows(id: Int) = findViewById<View>(id) != null

    @Test
    fun verifiedPhoneReturnsOkAndShowsTheSavingPlan() {
        val activity = start("9876543210")
        // No submit is clicked after typing. The screen acts on the typed code by itself, and the
        // following wait depends on that.
        activity.typeOtp(codes.getValue("9876543210"))
        waitUntil { activity.shows(R.id.tvAccountNumber) && activity.text(R.id.tvAccountNumber).isNotEmpty() }
        assertEquals("Nimbo saving plan", activity.text(R.id.tvTitle))
        assertEquals("Linked ICICI account: XXXXXXXX4321", activity.text(R.id.tvAccountNumber))
        activity.click(R.id.ivBack)
        assertEquals(true, activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun wrongOtpShowsTheErrorAndResendSendsANewCode() {
        val activity = start("9876543210")
        // Picks a code that cannot match the real one: if the server's code is 000000 it types
        // 111111, otherwise it types 000000.
        activity.typeOtp(if (codes.getValue("9876543210") == "000000") "111111" else "000000")
        waitUntil { activity.text(R.id.tvErrorMessage).isNotEmpty() }
        assertEquals("Incorrect OTP, please try again", activity.text(R.id.tvErrorMessage))
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        // Emptied so that the wait below sees only the code produced by the resend, not the first
        // one.
        codes.clear()
        activity.click(R.id.tvResendOtp)
        waitUntil { codes["9876543210"] != null }
        activity.typeOtp(codes.getValue("9876543210"))
        waitUntil { shadowOf(activity).resultCode == Activity.RESULT_OK }
    }

    @Test
    fun noAccountWithTheBankThenEditedDetailsAreVerifiedAgain() {
        val activity = start("9000000001")
        activity.typeOtp(codes.getValue("9000000001"))
        waitUntil { activity.shows(R.id.btnEditDetails2) }
        assertEquals("Mobile number:  +91 9000000001", activity.text(R.id.tvMobileNumber))
        assertEquals("Date of birth:     01/01/1995", activity.text(R.id.tvDob))
        activity.click(R.id.btnEditDetails2)
        waitUntil { activity.shows(R.id.etMobileNumber) }
        val dob = activity.findViewById<EditText>(R.id.etDOB)
        val mobile = activity.findViewById<EditText>(R.id.etMobileNumber)
        dob.setText("31/13/1988")
        mobile.setText("12345")
        activity.click(R.id.btnSubmit)
        // Validation happens on submit with no network call, so the errors can be checked at once.
        // 31/13/1988 has month 13, and 12345 has only five digits.
        assertEquals("Enter the date of birth as dd/mm/yyyy", dob.error.toString())
        assertEquals("Enter a valid 10 digit phone number", mobile.error.toString())
        dob.setText("02/01/1988")
        mobile.setText("9123456780")
        // Emptied so that only the OTP for the edited details is seen. The code is still looked up
        // under the signed-in phone 9000000001, not under the newly typed 9123456780.
        codes.clear()
        activity.click(R.id.btnSubmit)
        waitUntil { activity.shows(R.id.etMobileOTP) && codes["9000000001"] != null }
        activity.typeOtp(codes.getValue("9000000001"))
        waitUntil { shadowOf(activity).resultCode == Activity.RESULT_OK }
    }
}
