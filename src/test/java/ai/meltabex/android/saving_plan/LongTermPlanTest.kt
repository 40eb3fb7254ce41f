/*
 * Robolectric tests of the long-term plan's save-and-activate step in CreateSavingPlanActivity,
 * run against the server that ServerRule provides. Each test calls open first. It seeds plan "p"
 * in the server's saving-plan state, builds the activity and waits for its start destination. It
 * then puts the same plan into the shared SavingPlanViewModel and navigates straight to the step.
 * The tests drive views by id through v and type, wait on the nav controller's destination with
 * at, and assert on the plan JSON and OTPs the server stores.
 */
package ai.meltabex.android.saving_plan

import ai.meltabex.android.R
import ai.meltabex.android.ServerRule
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.saving_plan.create.CreateSavingPlanActivity
import ai.meltabex.android.waitUntil
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.google.gson.Gson
import com.google.gson.JsonObject
import meltabex.server.SavingPlanRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The long-term plan: nothing in the app navigates to its first step, so the tests open it by its destination id. */
@RunWith(RobolectricTestRunner::class)
class LongTermPlanTest {

    @get:Rule
    val rule = ServerRule()

    /**
     * A getter, so each read fetches the saving-plan state of this test's server; tests both seed
     * it and read fields and OTPs back from it.
     */
    private val state get() = SavingPlanRoutes.state(rule.server)
    private lateinit var activity: CreateSavingPlanActivity

    /** The plan "p" created in this flow (on the server unless [onServer] is false), then the save-and-activate step. */
    private fun open(onServer: Boolean = true) {
        // One JSON value feeds both the server and the view model, so the screen and the server
        // start from the same plan: a 10000 target and a zero balance.
        val json = Gson().toJsonTree(mapOf("id" to "p", "neoSavingPlanName" to "Trip", "status" to "INITIATED", "neoSavingPlanBalance" to 0.0,
            "targetAmount" to 10000.0, "createdOn" to 1L)) as JsonObject
        // With onServer false the server holds no plan "p", and
        // aPlanTheServerRefusesShowsTheFailureScreen relies on that.
        if (onServer) { state.plans["p"] = json; state.owners["p"] = "" }
        activity = Robolectric.buildActivity(CreateSavingPlanActivity::class.java).setup().get()
        // Waits for the graph's start destination before the view model is filled and the jump is
        // made.
        at(R.id.savingCategoryTypeFragment)
        ViewModelProvider(activity).get(SavingPlanViewModel::class.java).savingPlanResponse = Gson().fromJson(json, NeoSavingPlanResponse::class.java)
        nav().navigate(R.id.saveAndActivateLongTermPlanFragment)
        waitUntil { true }
    }

    private fun nav() = (activity.supportFragmentManager.findFragmentById(R.id.createSavingPlanNavigationFragment) as NavHostFragment).navController

    /**
     * Waits until the nav controller reports destination id; the safe call covers a null
     * currentDestination while the graph is not yet set.
     */
    private fun at(id: Int) = waitUntil { nav().currentDestination?.id == id }

    private fun <V : View> v(id: Int): V = activity.findViewById(id)

    private fun type(id: Int, text: String) = v<EditText>(id).setText(text)

    /**
     * Fills the step's form and taps Activate, with the auto-save switch on and the date spinner
     * at position 4, which reaches the server as siDate "5".
     */
    private fun activate(amount: String) {
        type(R.id.etAmount, amount)
        v<CompoundButton>(R.id.autoSaveDateSwitch).isChecked = true
        v<Spinner>(R.id.spinnerAutoSaveDate).setSelection(4)
        v<Button>(R.id.btnActivate).performClick()
    }

    @Test
    fun saveAndActivateThenTheOtpCreatesThePlan() {
        open()
        activate("500")
        at(R.id.iWishGoalCreationOTPFragment)
        // Amount 500, date "5" and siOpted "Y" are on the server's plan before any OTP is entered.
        assertEquals(listOf(500, "5", "Y"), listOf(state.plans["p"]!!.get("siAmount").asInt, state.plans["p"]!!.get("siDate").asString, state.plans["p"]!!.get("siOpted").asString))
        // Setting the OTP text alone moves the flow on; no button is pressed.
        type(R.id.etMobileOTP, state.otps["p"]!!)
        at(R.id.savingPlanLongTermCreationSuccessFragment)
        assertEquals("Trip\n created successfully", v<TextView>(R.id.tvStatusMessage).text.toString())
        // The balance goes from 0 to 500 only once the OTP is accepted.
        assertEquals(500.0, state.plans["p"]!!.get("neoSavingPlanBalance").asDouble, 0.0)
        // Back does not leave the success screen; only Got it finishes the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        at(R.id.savingPlanLongTermCreationSuccessFragment)
        v<Button>(R.id.btnGotIt).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backFromTheOtpThenAWrongOtpShowsTheErrorAndAResentOneIsAccepted() {
        open()
        activate("500")
        at(R.id.iWishGoalCreationOTPFragment)
        v<View>(R.id.ivBack).performClick()
        at(R.id.saveAndActivateLongTermPlanFragment)
        waitUntil { true }
        assertEquals(R.id.saveAndActivateLongTermPlanFragment, nav().currentDestination?.id)
        v<Button>(R.id.btnActivate).performClick()
        at(R.id.iWishGoalCreationOTPFragment)
        val first = state.otps["p"]!!
        // Of two fixed codes, types whichever differs from the server's, so the entry is wrong
        // whatever OTP was issued.
        type(R.id.etMobileOTP, if (first == "000000") "111111" else "000000")
        waitUntil { v<View>(R.id.failureLayout).visibility == View.VISIBLE }
        assertEquals("Incorrect OTP, please try again", ShadowToast.getTextOfLatestToast())
        // A wrong OTP leaves the balance at 0.
        assertEquals(0.0, state.plans["p"]!!.get("neoSavingPlanBalance").asDouble, 0.0)
        v<Button>(R.id.btnResendOTP).performClick()
        // Resend must replace the stored OTP before typing; first keeps the old one to tell them
        // apart.
        waitUntil { state.otps["p"] != first }
        type(R.id.etMobileOTP, state.otps["p"]!!)
        at(R.id.savingPlanLongTermCreationSuccessFragment)
        assertEquals(500.0, state.plans["p"]!!.get("neoSavingPlanBalance").asDouble, 0.0)
    }

    @Test
    fun theAmountMustBeFrom100To49000() {
        open()
        // One step past each end of the range: 99 and 49001 both disable Activate and show the
        // range hint.
        for (amount in listOf("99", "49001")) {
            type(R.id.etAmount, amount)
            assertFalse(v<Button>(R.id.btnActivate).isEnabled)
            assertEquals("Save amount needs to be between 100 to 49000", v<TextView>(R.id.tvAmountHint).text.toString())
        }
        type(R.id.etAmount, "100")
        assertTrue(v<Button>(R.id.btnActivate).isEnabled)
        // At 100 the description repeats the monthly amount and the plan's 10000 target as rupee
        // amounts.
        assertEquals("Save ₹100.00 every month up to ₹10,000.00. Withdraw anytime!", v<TextView>(R.id.tvLongTermPlanDescription).text.toString())
        // With the switch untouched in this test, the auto-save date group is hidden.
        assertEquals(View.GONE, v<View>(R.id.autoSaveDateGroup).visibility)
    }

    @Test
    fun aPlanTheServerRefusesShowsTheFailureScreen() {
        // Without plan "p" on the server, activating ends on the failure destination.
        open(onServer = false)
        activate("500")
        at(R.id.savingPlanCreationFailureFragment)
    }
}
