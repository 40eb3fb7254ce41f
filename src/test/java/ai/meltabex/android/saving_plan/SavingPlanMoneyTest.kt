/*
 * Robolectric tests of money moves on an existing plan in SavingPlanActivity. They cover adding
 * funds by bank with an OTP or by UPI, setting up and disabling auto-save, withdrawing, closing,
 * and editing ordinary and mutual fund plans. open seeds plan "p" with a 1000 balance, a 10000
 * target and any extra fields, and builds the activity. It puts the same JSON into the view model
 * and navigates by the given action. Tests type and tap by id, read stored fields back through
 * plan, and use SavingPlanMoneyRoutes to answer collects or count images and collects. A second
 * open replaces "p" and builds a fresh activity.
 */
package ai.meltabex.android.saving_plan

import ai.meltabex.android.R
import ai.meltabex.android.ServerRule
import ai.meltabex.android.data.local.SharedPrefSource
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.home.app
import ai.meltabex.android.waitUntil
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import meltabex.server.OnboardingRoutes
import meltabex.server.SavingPlanMoneyRoutes
import meltabex.server.SavingPlanRoutes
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
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SavingPlanMoneyTest {

    @get:Rule
    val rule = ServerRule()

    /**
     * The server's live plan map; tests edit it mid-test to change what the server answers.
     */
    private val plans get() = SavingPlanRoutes.state(rule.server).plans
    private lateinit var activity: SavingPlanActivity

    /** The plan "p" on the server, shown in the plan details (as SavingPlanDetailsFragment sets it), then [action] taken there. */
    private fun open(action: Int, args: Bundle? = null, vararg plan: Pair<String, Any>) {
        // Defaults go in first and extras after, and add replaces an existing key, so targetAmount
        // 5000.0 passed in by a test overwrites the default 10000.0.
        val json = JsonObject()
        (listOf("id" to "p", "neoSavingPlanName" to "Trip", "status" to "ACTIVE", "neoSavingPlanBalance" to 1000.0, "targetAmount" to 10000.0,
            "planType" to "Save-for-Something Plan", "createdOn" to 1L) + plan).forEach { (k, v) -> json.add(k, Gson().toJsonTree(v)) }
        plans["p"] = json
        SavingPlanRoutes.state(rule.server).owners["p"] = ""
        activity = Robolectric.buildActivity(SavingPlanActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SavingPlanActivity::class.java).putExtras(bundleOf("title" to "Plans"))).setup().get()
        // Parsed from the same JSON, so the view model's current plan matches what the server
        // stores.
        ViewModelProvider(activity).get(SavingPlanViewModel::class.java).savingPlanResponse = Gson().fromJson(json, NeoSavingPlanResponse::class.java)
        nav().navigate(action, args)
        waitUntil { true }
    }

    private fun nav() = (activity.supportFragmentManager.findFragmentById(R.id.savingPlanNavigationFragment) as NavHostFragment).navController

    private fun <V : View> v(id: Int): V = activity.findViewById(id)

    private fun type(id: Int, text: String) = v<EditText>(id).setText(text)

    private fun select(id: Int, position: Int) { v<Spinner>(id).setSelection(position); waitUntil { true } }

    /**
     * Fields come back in their JSON string form, so numbers read as text such as "8000.0" or "7".
     */
    private fun plan(field: String) = plans["p"]!!.get(field).asString

    private fun enterOtp() = type(R.id.etMobileOTP, SavingPlanRoutes.state(rule.server).otps["p"]!!)

    @Test
    fun addMoneyFromTheBankWithinTheRoomLeftAndConfirmedByOtp() {
        // Signed in; the app's start refreshes the user as the splash does. The OTP goes to their number.
        OnboardingRoutes.state(rule.server).sessions["t"] = "9876543210"
        app.sharedPrefSource.putString(SharedPrefSource.KEY_TOKEN, "t")
        app.repoProvider.authRepo.getUser()
        open(R.id.action_to_add_money)
        // The plan is given to token "t" after open, replacing the owner open set.
        SavingPlanRoutes.state(rule.server).owners["p"] = "t"
        // Balance 1000 against target 10000 leaves 9000 of room, so 9001 disables Next.
        type(R.id.etTotalAmount, "9001")
        assertFalse(v<Button>(R.id.btnNext).isEnabled)
        assertEquals("Amount needs to be between 1.0 and 9000.0", v<TextView>(R.id.tvAmountHint).text.toString())
        type(R.id.etTotalAmount, "500")
        v<Button>(R.id.btnNext).performClick()
        // Two sources are listed; the first row leads to the OTP step.
        waitUntil { activity.findViewById<RecyclerView?>(R.id.rvSources)?.childCount == 2 }
        v<RecyclerView>(R.id.rvSources).getChildAt(0).performClick()
        waitUntil { nav().currentDestination?.id == R.id.addFundsOTPFragment }
        assertEquals("OTP has been sent to +91 9876543210", v<TextView>(R.id.tvTitle).text.toString())
        // Types 000000 unless that is the stored OTP, else 111111, so this entry is wrong whatever
        // the server issued.
        type(R.id.etMobileOTP, "000000".takeIf { it != SavingPlanRoutes.state(rule.server).otps["p"] } ?: "111111")
        waitUntil { v<View>(R.id.failureLayout).visibility == View.VISIBLE }
        enterOtp()
        waitUntil { v<TextView>(R.id.tvStatusSuccessMessage).text == "Amount added successfully" }
        // 1000 plus 500.
        assertEquals(1500.0, plans["p"]!!.get("neoSavingPlanBalance").asDouble, 0.0)
    }

    @Test
    fun addMoneyByUpiEndsByTheBankAppsBroadcastOrByTheServersStatus() {
        // Opens the source list directly with the amount as an argument, skipping the amount
        // screen.
        open(R.id.savingPlanAddFundsSourceListFragment, bundleOf("amount" to "300"))
        waitUntil { v<RecyclerView>(R.id.rvSources).childCount == 2 }
        v<RecyclerView>(R.id.rvSources).getChildAt(1).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        // A UPI ID without the name@handle form is refused on the sheet with an error.
        sheet.findViewById<EditText>(R.id.etVPA).setText("me at bank")
        sheet.findViewById<View>(R.id.btnFabNext).performClick()
        assertEquals("Enter a valid UPI ID", sheet.findViewById<EditText>(R.id.etVPA).error)
        sheet.findViewById<EditText>(R.id.etVPA).setText("me@bank")
        sheet.findViewById<View>(R.id.btnFabNext).performClick()
        waitUntil { nav().currentDestination?.id == R.id.upiPaymentTransactionWaitFragment }
        // The transaction the server started is read from the plan, so the broadcast and the
        // collect answer both name it.
        val txn = plan("lastTransactionId")
        // The broadcast alone turns the wait screen to success.
        activity.sendBroadcast(Intent("ai.meltabex.android.data.icici_upi_transaction_successful")
            .putExtra("neoSavingPlanTransaction", """{"id":"$txn","status":"SUCCESS"}"""))
        waitUntil { v<View>(R.id.successLayout).visibility == View.VISIBLE }
        // Once the collect is answered as paid the balance is 1300, 1000 plus 300.
        SavingPlanMoneyRoutes.answerCollect(rule.server, txn, true)
        assertEquals(1300.0, plans["p"]!!.get("neoSavingPlanBalance").asDouble, 0.0)

        nav().navigate(R.id.savingPlanAddFundsSourceListFragment, bundleOf("amount" to "300"))
        // The UPI ID used above now appears as a third, saved source, and row 1 is tapped.
        waitUntil { v<RecyclerView>(R.id.rvSources).childCount == 3 }
        v<RecyclerView>(R.id.rvSources).getChildAt(1).performClick()
        // Waits for a new transaction id, so the failure is answered on the second collect, not
        // the first.
        waitUntil { nav().currentDestination?.id == R.id.upiPaymentTransactionWaitFragment && plan("lastTransactionId") != txn }
        SavingPlanMoneyRoutes.answerCollect(rule.server, plan("lastTransactionId"), false)
        waitUntil { v<View>(R.id.failureLayout).visibility == View.VISIBLE }
        // A failed collect leaves the balance at 1300.
        assertEquals(1300.0, plans["p"]!!.get("neoSavingPlanBalance").asDouble, 0.0)
    }

    @Test
    fun aSecondTapOnASavedUpiIdSendsNoSecondRequest() {
        // A VPA saved before open gives the list three rows from the start.
        ai.meltabex.android.saving_plan.create.AddFundsSourcesListAdapter.saveVpa(RuntimeEnvironment.getApplication(), "me@bank")
        open(R.id.savingPlanAddFundsSourceListFragment, bundleOf("amount" to "300"))
        waitUntil { v<RecyclerView>(R.id.rvSources).childCount == 3 }
        // Two quick taps on the saved VPA; the server must record exactly one collect.
        repeat(2) { v<RecyclerView>(R.id.rvSources).getChildAt(1).performClick() }
        waitUntil { nav().currentDestination?.id == R.id.upiPaymentTransactionWaitFragment }
        assertEquals(1, SavingPlanMoneyRoutes.state(rule.server).collects.size)
    }

    @Test
    fun setUpAutoSaveWithinTheRemainingAmountThenDisableIt() {
        // Auto-save off and monthly at first; weekDay is stored as a number.
        open(R.id.action_to_auto_save, null, "siOpted" to "N", "siFrequency" to "30", "siDay" to "1", "weekDay" to 1)
        // Position 1 is weekly, which shows the day-of-week picker in place of the date.
        select(R.id.frequencySpinner, 1)
        assertEquals(View.VISIBLE, v<View>(R.id.dayOfWeekLayout).visibility)
        assertEquals(View.GONE, v<View>(R.id.autoSaveDateLayout).visibility)
        // 9001 is over the 9000 left to reach the target.
        type(R.id.etAutoSaveAmount, "9001")
        assertFalse(v<Button>(R.id.btnAutoSaveDetails).isEnabled)
        assertEquals("Amount needs to be between 1 to 9,000", v<TextView>(R.id.tvAutoSaveHint).text.toString())
        type(R.id.etAutoSaveAmount, "500")
        select(R.id.dayOfWeekSpinner, 2)
        v<Button>(R.id.btnAutoSaveDetails).performClick()
        waitUntil { plans["p"]!!.has("siOpted") && plan("siOpted") == "Y" }
        // Weekly reaches the server as siFrequency "7", and day position 2 as weekDay 3.
        assertEquals(listOf("7", 3, 500), listOf(plan("siFrequency"), plans["p"]!!.get("weekDay").asInt, plans["p"]!!.get("siAmount").asInt))

        // A second open replaces "p" with auto-save on and a new activity for the disable path.
        open(R.id.action_to_auto_save, null, "siOpted" to "Y", "siFrequency" to "30", "siDay" to "5", "siAmount" to 500, "weekDay" to 1)
        // The disable item is fired through the toolbar menu, not by a view click.
        v<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_disable_auto_save, 0)
        waitUntil { nav().currentDestination?.id == R.id.disableAutoSaveFragment }
        v<View>(R.id.btnDisable).performClick()
        waitUntil { plan("siOpted") == "N" }
        nav().navigate(R.id.autoSaveDetailsStatusFragment)
        // Once disabled, the status screen has no Disable button.
        waitUntil { activity.findViewById<View?>(R.id.btnDisable) == null }
    }

    @Test
    fun withdrawWithinFiftyAndTheBalanceLessAHundred() {
        open(R.id.action_to_withdraw)
        // Balance 1000 less 100 gives the 900 upper bound, so 901 disables Withdraw.
        type(R.id.etTotalAmount, "901")
        assertFalse(v<Button>(R.id.btnWithdraw).isEnabled)
        assertEquals("Withdrawal amount needs to be between 50 and 900", v<TextView>(R.id.tvAmountHint).text.toString())
        type(R.id.etTotalAmount, "900")
        // At 900, the most that can be withdrawn, the close-plan hint shows.
        assertEquals(View.VISIBLE, v<View>(R.id.tvClosePlan).visibility)
        // The server's balance drops to 500 after the screen loaded, so the request is refused and
        // the toast shows the new bound, 500 less 100, 400.
        plans["p"]!!.addProperty("neoSavingPlanBalance", 500.0)
        v<Button>(R.id.btnWithdraw).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "You can withdraw between ₹50 and ₹400" && v<Button>(R.id.btnWithdraw).isEnabled }
        type(R.id.etTotalAmount, "300")
        v<Button>(R.id.btnWithdraw).performClick()
        // 300 lies within the new bound, leaving 500 less 300, 200.
        waitUntil { plans["p"]!!.get("neoSavingPlanBalance").asDouble == 200.0 }
    }

    @Test
    fun aWithdrawalAmountTooLongForANumberLeavesWithdrawDisabled() {
        open(R.id.action_to_withdraw)
        // An eleven-digit amount, too long for a number, leaves Withdraw disabled.
        type(R.id.etTotalAmount, "99999999999")
        assertFalse(v<Button>(R.id.btnWithdraw).isEnabled)
    }

    @Test
    fun closeWithAReasonFromTheServerAndAnOtp() {
        open(R.id.action_to_close_plan, null, "isActive" to true)
        // The four reasons come from the server; checking the fourth shows the free-text field.
        waitUntil { v<RadioGroup>(R.id.rgWithdrawalOptions).childCount == 4 }
        val other = v<RadioGroup>(R.id.rgWithdrawalOptions).getChildAt(3) as RadioButton
        other.isChecked = true
        assertEquals(View.VISIBLE, v<View>(R.id.etReason).visibility)
        // Next stays off until a reason is typed.
        assertFalse(v<Button>(R.id.btnWithdrawNext).isEnabled)
        type(R.id.etReason, "Moving abroad")
        v<Button>(R.id.btnWithdrawNext).performClick()
        waitUntil { nav().currentDestination?.id == R.id.addFundsOTPFragment }
        // The close flow's OTP screen hides Resend.
        assertEquals(View.GONE, v<View>(R.id.btnResendOTP).visibility)
        enterOtp()
        waitUntil { v<TextView>(R.id.tvStatusSuccessMessage).text == "Transaction completed" }
        // A closed plan is CANCELLED with the balance at 0.0.
        assertEquals(listOf("CANCELLED", "0.0"), listOf(plan("status"), plan("neoSavingPlanBalance")))
        // The closed plan is on the list's Inactive tab only.
        activity = Robolectric.buildActivity(SavingPlanActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SavingPlanActivity::class.java).putExtras(bundleOf("title" to "Plans"))).setup().get()
        // The tabs are the child fragments of the first child of the activity's first fragment.
        val pages = { activity.supportFragmentManager.fragments.first().childFragmentManager.fragments.first().childFragmentManager.fragments }
        // Each page's root is read as a group of TextViews, one per plan row.
        val rows = { page: Int -> (pages()[page].requireView() as ViewGroup).let { g -> (0 until g.childCount).map { (g.getChildAt(it) as TextView).text.toString() } } }
        // Page 1 must list the plan and page 0 must not.
        waitUntil { pages().size == 2 && rows(1).any { it.startsWith("Trip") } }
        assertTrue(rows(0).none { it.startsWith("Trip") })
    }

    @Test
    fun editPlanNameAutoSaveDateAndUploadedImage() {
        open(R.id.action_to_edit_plan, null, "siOpted" to "N", "siAmount" to 500)
        // Save stays off while nothing has changed.
        assertFalse(v<Button>(R.id.btnSave).isEnabled)
        type(R.id.etPlanName, "Goa-Trip")
        v<CompoundButton>(R.id.autoSaveDateSwitch).isChecked = true
        select(R.id.autoSaveDateSpinner, 4)
        // A 64-byte file in the app's files dir is handed back as the picked image's URI.
        val image = File(activity.filesDir, "picked.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        v<View>(R.id.tvUploadImage).performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        // Waits until the server has stored one image and the view model's plan has an imgUrl
        // under images/.
        waitUntil { SavingPlanMoneyRoutes.state(rule.server).images.size == 1 &&
            "${ViewModelProvider(activity).get(SavingPlanViewModel::class.java).currentPlan()!!.imgUrl}".startsWith("images/") }
        v<Button>(R.id.btnSave).performClick()
        // The name typed as Goa-Trip is stored as Goa Trip.
        waitUntil { plan("neoSavingPlanName") == "Goa Trip" }
        // Auto-save is turned on, and date position 4 is saved as siDay "5".
        assertEquals(listOf("Y", "5"), listOf(plan("siOpted"), plan("siDay")))
        assertTrue(plan("imgUrl").startsWith("images/"))
    }

    @Test
    fun anAutoSaveDateAloneEnablesSaveAndIsSaved() {
        open(R.id.action_to_edit_plan, null, "siOpted" to "N", "siAmount" to 500)
        assertFalse(v<Button>(R.id.btnSave).isEnabled)
        v<CompoundButton>(R.id.autoSaveDateSwitch).isChecked = true
        select(R.id.autoSaveDateSpinner, 4)
        // The auto-save change alone enables Save; the name is left as it was.
        assertTrue(v<Button>(R.id.btnSave).isEnabled)
        v<Button>(R.id.btnSave).performClick()
        waitUntil { plan("siOpted") == "Y" }
        assertEquals("5", plan("siDay"))
    }

    @Test
    fun editMutualFundPlanTargetAboveItsValueAndTenure() {
        // currentValue 1500 and a 5000 target replace the defaults, with a tenure of 1 year and 0
        // months.
        open(R.id.action_to_edit_mutual_fund_plan, null, "planType" to "MUTUAL_FUND", "currentValue" to 1500.0,
            "targetAmount" to 5000.0, "tenureYears" to "1", "tenureMonths" to "0")
        assertEquals("Trip", v<EditText>(R.id.etPlanName).text.toString())
        // 1200 is refused with the cannot-be-less error and Update disabled; 8000 is then
        // accepted.
        type(R.id.etTargetAmount, "1200")
        assertFalse(v<Button>(R.id.btnUpdate).isEnabled)
        assertTrue(v<TextView>(R.id.tvError).text.startsWith("Your target amount cannot be less"))
        type(R.id.etTargetAmount, "8000")
        // Year position 5 disables the months spinner, and the plan keeps months at "0".
        select(R.id.sYears, 5)
        assertFalse(v<Spinner>(R.id.sMonths).isEnabled)
        v<Button>(R.id.btnUpdate).performClick()
        // targetAmount reads back as "8000.0" because fields are read as strings.
        waitUntil { plan("targetAmount") == "8000.0" }
        assertEquals(listOf("5", "0"), listOf(plan("tenureYears"), plan("tenureMonths")))
    }
}
