/*
 * Robolectric tests of CreateSavingPlanActivity's create flow from the instrument screen on: the
 * initial deposit, auto-save set-up and activation, and the mutual fund branch with its
 * projection. signIn puts session "t" on the server and the token in shared preferences.
 * atInitialDeposit adds a linked account and plan "p1" owned by "t", seeds the view model and
 * delivers the validation result, so the flow reaches the deposit screen; atAutoSave goes on from
 * there with a deposit of 500. Tests assert on views and on "p1" as the server stores it.
 */
package ai.meltabex.android.saving_plan

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.R
import ai.meltabex.android.ServerRule
import ai.meltabex.android.data.local.SharedPrefSource
import ai.meltabex.android.saving_plan.create.CreateSavingPlanActivity
import ai.meltabex.android.waitUntil
import android.app.Activity
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.google.gson.JsonObject
import meltabex.server.BankValidationRoutes
import meltabex.server.OnboardingRoutes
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

@RunWith(RobolectricTestRunner::class)
class SavingPlanCreateFlowTest {

    @get:Rule
    val rule = ServerRule()

    /**
     * getValue throws if "p1" is missing, so a test that reads plan without seeding it fails at
     * once.
     */
    private val plan get() = SavingPlanRoutes.state(rule.server).plans.getValue("p1")
    private lateinit var activity: CreateSavingPlanActivity
    /**
     * Re-read on every use, so host and nav follow activity after a test assigns it.
     */
    private val host get() = activity.supportFragmentManager.findFragmentById(R.id.createSavingPlanNavigationFragment) as NavHostFragment
    private val nav get() = host.navController
    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    /** A signed-in user with a linked bank account and a 12-month plan of ₹12,000 on its instrument, at the initial deposit. */
    private fun signIn() {
        // Token "t" maps to the phone number that the linked account below is keyed by.
        OnboardingRoutes.state(rule.server).sessions["t"] = "9876543210"
        (RuntimeEnvironment.getApplication() as MeltabexNeobankApplication).sharedPrefSource.putString(SharedPrefSource.KEY_TOKEN, "t")
    }

    private fun atInitialDeposit() {
        signIn()
        BankValidationRoutes.state(rule.server).linked["9876543210"] = "XXXXXXXX4321"
        // The 12000 target matches planDetails.amount, and with the zero balance the deposit's
        // upper bound is 12000 less 0, 12000.
        SavingPlanRoutes.state(rule.server).plans["p1"] = JsonObject().apply {
            addProperty("id", "p1"); addProperty("neoSavingPlanName", "Saving for Travel"); addProperty("targetAmount", 12000)
            addProperty("neoSavingPlanBalance", 0.0); addProperty("status", "INITIATED"); addProperty("createdOn", 1L)
        }
        // The plan belongs to token "t", the session set in signIn.
        SavingPlanRoutes.state(rule.server).owners["p1"] = "t"
        activity = Robolectric.buildActivity(CreateSavingPlanActivity::class.java).setup().get()
        val vm = ViewModelProvider(activity).get(SavingPlanViewModel::class.java)
        // Plan details are set on the view model as the earlier steps would have left them.
        vm.planDetails.apply { years = "1"; months = "0"; amount = 12000 }
        vm.currentPlanId = "p1"
        // The instrument screen, back from the bank-account validation with the account linked.
        nav.navigate(R.id.fragmentSelectSavingPath2)
        // The result goes to that fragment directly, so its view must exist before it is
        // delivered.
        waitUntil { host.childFragmentManager.primaryNavigationFragment?.view != null }
        // RESULT_OK comes with a null data intent.
        host.childFragmentManager.primaryNavigationFragment!!.onActivityResult(6668, Activity.RESULT_OK, null)
        // A selected account must be present too; the display name checked later is built from it.
        waitUntil { nav.currentDestination?.id == R.id.activateSavingPlanFragment && vm.selectedAccount() != null }
    }

    private fun atAutoSave() {
        atInitialDeposit()
        view<EditText>(R.id.etInitialAmount).setText("500")
        view<View>(R.id.btnNext).performClick()
        waitUntil { nav.currentDestination?.id == R.id.autoSaveDateFragment && view<EditText>(R.id.etMonthlyAmount).text.isNotEmpty() }
    }

    @Test
    fun initialDepositIsCheckedAgainstTheMinimumAndWhatThePlanStillNeeds() {
        atInitialDeposit()
        val amount = view<EditText>(R.id.etInitialAmount)
        // 20 is under the ₹50 minimum; the message's ₹12000 is the target less the zero balance.
        amount.setText("20")
        assertFalse(view<View>(R.id.btnNext).isEnabled)
        assertEquals("Amount must be between ₹50 and ₹12000", amount.error)
        // 12001 is one over the bound; 12000 sits exactly on it and is accepted.
        amount.setText("12001")
        assertFalse(view<View>(R.id.btnNext).isEnabled)
        amount.setText("12000")
        view<View>(R.id.btnNext).performClick()
        waitUntil { nav.currentDestination?.id == R.id.autoSaveDateFragment }
        val request = ViewModelProvider(activity).get(SavingPlanViewModel::class.java).planDetails()
        // The request holds the amount as text, and a display name made from the masked account's
        // last four digits, 4321.
        assertEquals("12000" to "ICICI 4321", request.amountText() to request.displayName())
        assertEquals("XXXXXXXX4321", request.accountNumber())
    }

    @Test
    fun autoSaveFrequencyAndDateActivateThePlanWithItsDeposit() {
        atAutoSave()
        // Auto-save starts ticked, on the daily frequency.
        assertTrue(view<CheckBox>(R.id.cbEnableAutoSave).isChecked)
        assertEquals("33", view<EditText>(R.id.etMonthlyAmount).text.toString()) // daily: 1000 a month / 30
        // Position 1 is weekly: 1000 a month becomes 250, and the day-of-week spinner replaces the
        // date spinner.
        view<Spinner>(R.id.frequencySpinner).setSelection(1)
        waitUntil { view<EditText>(R.id.etMonthlyAmount).text.toString() == "250" }
        assertEquals(View.VISIBLE to View.GONE, view<View>(R.id.dayOfWeekSpinner).visibility to view<View>(R.id.autoSaveDateSpinner).visibility)
        // Position 2 is monthly: the full 1000, with the date spinner shown.
        view<Spinner>(R.id.frequencySpinner).setSelection(2)
        waitUntil { view<EditText>(R.id.etMonthlyAmount).text.toString() == "1000" && view<View>(R.id.autoSaveDateSpinner).visibility == View.VISIBLE }
        // Date position 4 reaches the server as siDay "5".
        view<Spinner>(R.id.autoSaveDateSpinner).setSelection(4)
        // The T&C text carries one clickable span and one colour span, both covering exactly
        // "T&C".
        val tnc = view<TextView>(R.id.tvTnc).text as Spanned
        val link = tnc.getSpans(0, tnc.length, ClickableSpan::class.java)[0]
        val colour = tnc.getSpans(0, tnc.length, ForegroundColorSpan::class.java)[0]
        assertEquals("T&C" to "T&C", tnc.substring(tnc.getSpanStart(link), tnc.getSpanEnd(link)) to tnc.substring(tnc.getSpanStart(colour), tnc.getSpanEnd(colour)))
        // Activate stays off until consent is ticked.
        assertFalse(view<View>(R.id.btnActivate).isEnabled)
        view<CheckBox>(R.id.cbConsent).performClick()
        view<View>(R.id.btnActivate).performClick()
        waitUntil { nav.currentDestination?.id == R.id.savingPlanDetailsFragment }
        assertEquals(500.0, plan.get("neoSavingPlanBalance").asDouble, 0.0)
        // The 500 deposit becomes the balance; siFrequency "30" goes with the monthly choice and
        // its 1000 amount.
        assertEquals(listOf("ACTIVE", "Y", "30", "5", "1000"), listOf("status", "siOpted", "siFrequency", "siDay", "siAmount").map { plan.get(it).asString })
    }

    @Test
    fun aRefusedActivationShowsTheFailureScreen() {
        atAutoSave()
        view<EditText>(R.id.etMonthlyAmount).setText("12000") // more than the plan still needs after the deposit
        view<CheckBox>(R.id.cbConsent).performClick()
        view<View>(R.id.btnActivate).performClick()
        waitUntil { nav.currentDestination?.id == R.id.savingPlanCreationFailureFragment }
        // A refused activation leaves no siOpted field on the stored plan.
        assertFalse(plan.has("siOpted"))
    }

    @Test
    fun aMutualFundInstrumentLeadsToThePlanCreatedScreenAndItsProjection() {
        signIn()
        // No plan is seeded here; picking the mutual fund creates one on the server, which single
        // checks below.
        activity = Robolectric.buildActivity(CreateSavingPlanActivity::class.java).setup().get()
        ViewModelProvider(activity).get(SavingPlanViewModel::class.java).planDetails.apply { years = "1"; months = "0"; amount = 12000; name = "Saving for Travel" }
        // The path id argument opens the instrument screen directly, without passing the path
        // screen.
        nav.navigate(R.id.fragmentSelectSavingPath2, androidx.core.os.bundleOf("key_path_id" to 1))
        waitUntil { texts().contains("Liquid mutual fund") }
        (find(activity.window.decorView) { it is android.widget.RadioButton && it.text == "Liquid mutual fund" } as View).performClick()
        view<View>(R.id.button_continue).performClick()
        waitUntil { nav.currentDestination?.id == R.id.planCreatedAndCalculatorFragment && texts().any { it.startsWith("Save") } }
        // The stored plan's schemeInfo.schemeId is LIQUID after the mutual fund pick.
        assertEquals("LIQUID", SavingPlanRoutes.state(rule.server).plans.values.single().getAsJsonObject("schemeInfo").get("schemeId").asString)
        assertEquals("₹12,000" to "1 year", view<TextView>(R.id.textViewTargetAmount).text.toString() to view<TextView>(R.id.textViewPlanDuration).text.toString())
        // 12000 over 12 months gives ₹1,000 a month; the returns line is the screen's own
        // projection.
        assertTrue(texts().contains("Save ₹1,000 every month for 12 months\nYour savings: ₹12,000\nReturns: ₹465"))
        assertTrue(view<View>(R.id.buttonNext).isEnabled)
        // Choosing Weekly recomputes the line to ₹250 a week, a quarter of the monthly 1000.
        find(activity.window.decorView) { it is TextView && it.text == "Weekly" }!!.performClick()
        waitUntil { texts().any { it.startsWith("Save ₹250 every week for 12 months") } }
    }

    /**
     * Runs find with a matcher that records each TextView's text and returns false, so the whole
     * tree is visited and nothing is returned.
     */
    private fun texts(): List<String> = mutableListOf<String>().also { out -> find(activity.window.decorView) { if (it is TextView) out.add(it.text.toString()); false } }

    /**
     * Pre-order, depth-first: the first match wins, and a leaf that fails gives null.
     */
    private fun find(view: View, match: (View) -> Boolean): View? = if (match(view)) view
        else (view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), match) } }
}
