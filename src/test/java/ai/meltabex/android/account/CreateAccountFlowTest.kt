/*
 * Checks the start of account creation: the flow resumes at the step the saved state names, hands
 * off to home once the account exists, and validates and then saves the basic details.
 */
package ai.meltabex.android.account

import ai.meltabex.android.R
import ai.meltabex.android.ServerRule
import ai.meltabex.android.account.create.CreateAccountActivity
import ai.meltabex.android.waitUntil
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CreateAccountFlowTest {

    @get:Rule
    val server = ServerRule()

    @Before
    fun setUp() = login(server.server)

    @Test
    fun resumesAtTheSavedStepAndStartsHomeOnceCreated() {
        application(server.server, "ADDRESS_DETAILS_SUBMITTED")
        // With address details submitted, the flow opens on the professional details step.
        assertEquals(R.id.destProfessionalDetailsFragment, launchFlow().destination())

        application(server.server, "ACCOUNT_CREATED")
        val activity = launchFlow()
        // Once the account is created, the activity starts home in a new task that clears the old
        // one and then finishes itself.
        val home = shadowOf(activity).nextStartedActivity
        assertEquals("ai.meltabex.android.HOME", home.action)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, home.flags)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun basicDetailsAreValidatedThenSaved() = with(launchFlow()) {
        // The email comes prefilled from the server, so the fields are cleared only after it has
        // arrived.
        waitUntil { view<android.widget.TextView>(R.id.etEmail).text.toString() == "asha.verma@example.com" }
        type(R.id.etFullName, "")
        type(R.id.etEmail, "")
        click(R.id.btnNext)
        assertEquals(listOf(string(R.string.error_required)).repeat(3), listOf(error(R.id.etFullName), error(R.id.etEmail), error(R.id.etDateOfBirth)))

        // A name starting with a digit, an email with no domain and a date that does not pass the
        // format check each get their own invalid message.
        type(R.id.etFullName, "9 Asha")
        type(R.id.etEmail, "asha@")
        type(R.id.etDateOfBirth, "31/02/90")
        click(R.id.btnNext)
        assertEquals(string(R.string.error_invalid_name), error(R.id.etFullName))
        assertEquals(string(R.string.error_invalid_email_address), error(R.id.etEmail))
        assertEquals(string(R.string.error_invalid_date_of_birth_format), error(R.id.etDateOfBirth))

        type(R.id.etFullName, "Asha Verma")
        type(R.id.etEmail, "asha@example.com")
        type(R.id.etDateOfBirth, "01/01/2015")
        click(R.id.btnNext)
        // The age check reports through a toast that arrives after the click, so the test waits
        // for any toast before reading it.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("You must be 18 or older to open an account", ShadowToast.getTextOfLatestToast())

        click(R.id.etDateOfBirth)
        val latest = java.util.Calendar.getInstance().apply { timeInMillis = (org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.DatePickerDialog).datePicker.maxDate }
        // The date picker cannot go past eighteen years ago, so its latest year is the current
        // year minus 18.
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 18, latest.get(java.util.Calendar.YEAR))
        type(R.id.etDateOfBirth, "14/02/1990")
        click(R.id.btnNext)
        waitUntil { destination() == R.id.destAadhaarInputFragment }
        assertEquals("asha@example.com", meltabex.server.AccountRoutes.state(server.server).applications[PHONE]!!
            .getAsJsonObject("basic").get("email").asString)
    }

    /**
     * Concatenates the list with itself n times. A one-element list with n of 3 gives three
     * copies, and n below 1 gives an empty list.
     */
    private fun <T> List<T>.repeat(n: Int) = (1..n).flatMap { this }
}
