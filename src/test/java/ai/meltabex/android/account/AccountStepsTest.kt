/*
 * Drives the account creation flow through its Aadhaar, address and professional steps in a
 * Robolectric activity. Each test first seeds the server's application at a given state, so the
 * flow resumes on that step. Each test types into views and clicks, then checks either the inline
 * errors and toasts shown for bad input or the JSON the server recorded, read back through saved.
 * Checks made right after a click rely on validation that runs at once, while anything that
 * depends on a server reply is checked inside waitUntil. setUp signs the user in before each test
 * launches the flow.
 */
package ai.meltabex.android.account

import ai.meltabex.android.R
import ai.meltabex.android.ServerRule
import ai.meltabex.android.waitUntil
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import meltabex.server.AccountRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AccountStepsTest {

    @get:Rule
    val server = ServerRule()

    /**
     * Looks the application up again on every read, so each use sees what the server holds at that
     * moment; the !! fails the test if no application is stored for PHONE.
     */
    private val saved get() = AccountRoutes.state(server.server).applications[PHONE]!!

    @Before
    fun setUp() = login(server.server)

    @Test
    fun aadhaarNumberThenOtpThenPrefilledPersonalDetails() = with(
        application(server.server, "BASIC_DETAILS_SUBMITTED").also { it.add("basic", JsonObject()) }.let { launchFlow() }
    ) {
        assertEquals(R.id.destAadhaarInputFragment, destination())
        type(R.id.etAadhaarNumber, "1234")
        click(R.id.btnNext)
        // A four-digit number is rejected at once, before any request, which is why this is
        // asserted without waiting.
        assertEquals(string(R.string.error_invalid_aadhaar), error(R.id.etAadhaarNumber))
        type(R.id.etAadhaarNumber, "111122223333")
        click(R.id.btnNext)
        // A well-formed number can still be refused by the server, and that error arrives later in
        // the same field.
        waitUntil { error(R.id.etAadhaarNumber) == "No Aadhaar record found for this number" }
        type(R.id.etAadhaarNumber, "234567890123")
        click(R.id.btnNext)
        waitUntil { destination() == R.id.destAadhaarValidateFragment }

        val first = saved.get("otp").asString
        // Enters whichever of the two fixed codes differs from the one the server saved, so this
        // attempt is wrong whatever code was issued.
        enterOtp(if (first == "000000") "111111" else "000000")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Incorrect OTP, please try again" }
        click(R.id.btnResendOTP)
        // ViewModelProvider on the activity returns the view model held by the activity's store,
        // so its otpState reports the resend result.
        val otpState = androidx.lifecycle.ViewModelProvider(this).get(ai.meltabex.android.account.create.AccountCreateViewModel::class.java).otpState
        // Waits for the server to hold a new code and for the resend to report success, so the
        // code typed next is the new one.
        waitUntil { saved.get("otp").asString != first && otpState.value?.status == ai.meltabex.android.data.network.Resource.Status.SUCCESS }
        enterOtp(saved.get("otp").asString)
        waitUntil { destination() == R.id.destAadhaarPersonalDetailsFragment }

        val name = view<TextInputLayout>(R.id.nameLayout).editText!!
        // Waits for the prefill to reach both the name field and the marital status spinner before
        // the other prefilled fields are read.
        waitUntil { name.text.toString() == "Asha Verma" && view<Spinner>(R.id.spinnerMaritalStatus).selectedItemPosition == 2 }
        assertEquals("Mrs", view<Spinner>(R.id.spinnerSalutation).selectedItem)
        assertEquals("Ravi Verma", view<TextInputLayout>(R.id.spouseNameLayout).editText!!.text.toString())
        assertEquals(View.VISIBLE, view<View>(R.id.maritalStatusLayout).visibility)

        name.setText("")
        view<TextInputLayout>(R.id.spouseNameLayout).editText!!.setText("")
        // Position 0 counts as no gender chosen, and it is reported with a toast rather than a
        // field error.
        view<Spinner>(R.id.spinnerGender).setSelection(0)
        click(R.id.submitButton)
        assertEquals(string(R.string.error_required), view<TextInputLayout>(R.id.nameLayout).error)
        assertEquals(string(R.string.error_required), view<TextInputLayout>(R.id.spouseNameLayout).error)
        assertEquals("Please confirm", error(R.id.confirmLayout))
        assertTrue(ShadowToast.showedToast("Select your gender"))

        name.setText("Asha Verma")
        view<TextInputLayout>(R.id.spouseNameLayout).editText!!.setText("Ravi Verma")
        view<Spinner>(R.id.spinnerGender).setSelection(2)
        // Ticks the confirm box whose missing tick raised the prompt above.
        click(R.id.confirmLayout)
        click(R.id.submitButton)
        waitUntil { destination() == R.id.destAddressDetailsFragment }
        // The spinner shows the salutation as Mrs, but the saved personal details carry it as the
        // code MRS.
        assertEquals("MRS", saved.getAsJsonObject("personal").get("salutationCode").asString)
    }

    @Test
    fun addressIsValidatedThenSavedWithTheLookups() = with(application(server.server, "PERSONAL_DETAILS_SUBMITTED").let { launchFlow() }) {
        // Pressing next on the empty form marks all eight address fields as required before any
        // format check.
        click(R.id.btnNext)
        for (id in listOf(R.id.etPermAddress, R.id.etPermPinCode, R.id.actvPermCity, R.id.actvPermState, R.id.etCommAddress, R.id.etCommPinCode, R.id.etCommCity, R.id.etCommState))
            assertEquals(string(R.string.error_required), error(id))
        // Both pin codes have the wrong shape: one has six digits with a leading zero and one has
        // only four digits. Both get the invalid pin error.
        type(R.id.etPermPinCode, "012345")
        type(R.id.etCommPinCode, "5600")
        click(R.id.btnNext)
        assertEquals(string(R.string.error_invalid_pin_code), error(R.id.etPermPinCode))
        assertEquals(string(R.string.error_invalid_pin_code), error(R.id.etCommPinCode))

        type(R.id.etPermAddress, "12 MG Road")
        type(R.id.etPermPinCode, "560001")
        val state = view<AutoCompleteTextView>(R.id.actvPermState)
        // A valid pin code starts a lookup, and once it returns the state dropdown holds two
        // entries.
        waitUntil { state.adapter.count == 2 }
        // The item click listener is called directly, as a pick from the dropdown would call it,
        // choosing the first state.
        state.onItemClickListener.onItemClick(null, null, 0, 0)
        val city = view<AutoCompleteTextView>(R.id.actvPermCity)
        assertEquals(listOf("Bengaluru", "Mysuru"), (0 until city.adapter.count).map { city.adapter.getItem(it) })
        // Position 1 picks the second city, which must then be the saved permanent city.
        city.onItemClickListener.onItemClick(null, null, 1, 1)
        // Ticking this box lets the step pass with the four communication fields still empty.
        click(R.id.cbIsCommAddrSameAsPermAddr)
        click(R.id.btnNext)
        waitUntil { destination() == R.id.destProfessionalDetailsFragment }
        assertEquals("Mysuru", saved.getAsJsonObject("address").get("permanentCity").asString)
    }

    @Test
    fun professionalDetailsNeedAGuardianForAMinorNominee() = with(application(server.server, "ADDRESS_DETAILS_SUBMITTED").let { launchFlow() }) {
        // An empty submit reports each missing selection as its own toast.
        click(R.id.submitButton)
        for (message in listOf(R.string.error_select_occupation, R.string.error_select_annual_income, R.string.error_select_main_source_of_income))
            assertTrue(ShadowToast.showedToast(string(message)))

        // The spinner options come from the server, so selections are made only once the
        // occupation list has its four entries.
        waitUntil { view<Spinner>(R.id.spinnerOccupation).adapter?.count == 4 }
        listOf(R.id.spinnerOccupation, R.id.spinnerAnnualIncome, R.id.spinnerIncomeSource, R.id.spinnerNomineeGender).forEach { view<Spinner>(it).setSelection(1) }
        view<Spinner>(R.id.spinnerNomineeRelation).setSelection(2)
        click(R.id.rbNomineeOptedInYes)
        click(R.id.rbNomineeAddressOther)
        click(R.id.submitButton)
        assertEquals(string(R.string.error_required), error(R.id.nomineeFirstNameInput))
        assertEquals(string(R.string.error_required), error(R.id.nomineeOtherLine1Input))
        assertTrue(ShadowToast.showedToast(string(R.string.select_if_you_wish_display_nominee)))
        // An empty date of birth is reported with the format error, not a required error.
        assertEquals(string(R.string.error_invalid_date_of_birth_format), error(R.id.dateOfBirthInput))

        type(R.id.nomineeFirstNameInput, "Arjun")
        type(R.id.nomineeLastNameInput, "Verma")
        // A 2015 birth date makes the nominee a minor, so the guardian section appears and its
        // fields become required.
        type(R.id.dateOfBirthInput, "01/01/2015")
        click(R.id.rbDisplayNomineeYes)
        click(R.id.rbSameAsPermanentAddress)
        assertEquals(View.VISIBLE, view<View>(R.id.guardianSection).visibility)
        click(R.id.submitButton)
        assertEquals(string(R.string.error_required), error(R.id.guardianFirstNameInput))
        assertEquals(string(R.string.error_required), error(R.id.guardianRelationInput))

        type(R.id.guardianFirstNameInput, "Ravi")
        type(R.id.guardianLastNameInput, "Verma")
        type(R.id.guardianRelationInput, "Father")
        click(R.id.rbSameAsNominee)
        click(R.id.submitButton)
        waitUntil { destination() == R.id.destESignFragment }
        val nominee = saved.getAsJsonObject("professional").getAsJsonObject("nominee")
        // The expected address type strings are exactly the ones the app sends. Relation position
        // 2 arrives as SON, and nomineeMinor is Y because of the 2015 birth date.
        assertEquals(
            listOf("01/01/2015", "India", "SON", "sameAsPermanentAddresss", "sameAsNomineeAddresss", "Y"),
            listOf("nomineeDateOfBirth", "nomineeCountry", "nomineeRelation", "nomineeAddressType", "guardianAddressType", "nomineeMinor")
                .map { nominee.get(it).asString }
        )
    }

    @Test
    fun aNomineeWhoTurnsEighteenTomorrowStillNeedsAGuardian() = with(application(server.server, "ADDRESS_DETAILS_SUBMITTED").let { launchFlow() }) {
        // Eighteen years back plus one day: on 10/05 of year Y the date is 11/05 of Y minus 18.
        // The nominee is therefore still 17 today and must have a guardian.
        val birthDate = Calendar.getInstance().apply { add(Calendar.YEAR, -18); add(Calendar.DAY_OF_MONTH, 1) }
        click(R.id.rbNomineeOptedInYes)
        type(R.id.dateOfBirthInput, SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(birthDate.time))
        assertEquals(View.VISIBLE, view<View>(R.id.guardianSection).visibility)
        click(R.id.submitButton)
        assertEquals(string(R.string.error_required), error(R.id.guardianFirstNameInput))
    }

    /**
     * Puts one character of the code in each of the six boxes, in order. A code shorter than six
     * characters throws, and characters past the sixth are ignored.
     */
    private fun android.app.Activity.enterOtp(otp: String) {
        listOf(R.id.etOTP1, R.id.etOTP2, R.id.etOTP3, R.id.etOTP4, R.id.etOTP5, R.id.etOTP6)
            .forEachIndexed { i, id -> view<TextView>(id).text = otp[i].toString() }
    }
}
