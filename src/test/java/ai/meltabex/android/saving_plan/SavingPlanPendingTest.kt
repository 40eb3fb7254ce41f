/*
 * Drives the saving-plan screens of SavingPlanActivity under Robolectric against the server held
 * by ServerRule. Each test first writes plan "p1" into the server state, then opens the activity
 * and navigates to the screen under test. tracker opens the pending-plan tracker. Calling plan
 * again with a new status and then calling onResume on the shown fragment makes the tracker load
 * the changed plan. instruments opens the instrument list after seeding the activity's
 * SavingPlanViewModel with an amount and a category. Screen pairs the activity with its
 * NavController so assertions can read views and the current destination, and bottom sheets are
 * read as the latest shown dialog.
 */
package ai.meltabex.android.saving_plan

import ai.meltabex.android.R
import ai.meltabex.android.ServerRule
import ai.meltabex.android.waitUntil
import ai.meltabex.android.bank_account.BankAccountValidationActivity
import ai.meltabex.android.data.neo_saving_plan.SavingCategory
import android.app.Activity
import android.content.Intent
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.gson.JsonObject
import meltabex.server.SavingPlanRoutes
import org.junit.Assert.assertEquals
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

@RunWith(RobolectricTestRunner::class)
class SavingPlanPendingTest {
    /**
     * A fresh ServerRule per test; its server holds the plan state that the helpers below write
     * into.
     */
    @get:Rule
    val rule = ServerRule()

    /**
     * Builds the plan JSON and stores it under "p1" in the server state, replacing any earlier
     * plan, so a second call changes what the next load sees. With subStatus left null, Gson
     * stores a JSON null for it. siAmount 500 is what the tracker later hands on as presetAmount
     * "500".
     */
    private fun plan(status: String, subStatus: String? = null) = JsonObject().apply {
        addProperty("id", "p1"); addProperty("neoSavingPlanName", "Goa trip"); addProperty("status", status)
        addProperty("subStatus", subStatus); addProperty("targetAmount", 6000.0); addProperty("siAmount", 500)
        addProperty("trackerTitle", "Make your first deposit"); addProperty("createdOn", 1L)
        add("schemeInfo", JsonObject().apply { addProperty("schemeId", "IWish"); addProperty("schemeName", "ICICI iWish Flexible RD") })
        SavingPlanRoutes.state(rule.server).plans["p1"] = this
        SavingPlanRoutes.state(rule.server).owners["p1"] = ""
    }

    /**
     * Both helpers look the id up on the whole activity and throw if that view is absent.
     */
    private class Screen(val activity: SavingPlanActivity, val nav: NavController) {
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        fun visible(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
    }

    /**
     * The plan must already be stored, since the activity opens with planId "p1". The tracker is
     * reached by navigating from whatever start destination setup() shows, so that destination
     * sits below it on the back stack. unspecifiedPlan travels as a navigation argument.
     */
    private fun tracker(unspecifiedPlan: Boolean = false): Screen {
        val activity = Robolectric.buildActivity(SavingPlanActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SavingPlanActivity::class.java).putExtras(bundleOf("planId" to "p1"))).setup().get()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.savingPlanNavigationFragment) as NavHostFragment).navController
        nav.navigate(R.id.pendingPlanFragment, bundleOf("unspecifiedPlan" to unspecifiedPlan))
        // stepsContainer existing only means the tracker's layout is inflated; its texts may still
        // be loading, hence the later waits on text.
        waitUntil { activity.findViewById<View>(R.id.stepsContainer) != null }
        return Screen(activity, nav)
    }

    /**
     * An INITIATED plan: targetAmount 6000.0 shows as "Need to save ₹6,000", and Next opens add
     * funds preset to the siAmount of 500.
     */
    @Test
    fun newPlanAsksForTheFirstDepositAndItsHeadOpensTheSchemeDetails() {
        plan("INITIATED")
        val s = tracker()
        waitUntil { s.text(R.id.tvTitle) == "Goa trip" && s.text(R.id.tvPlanName) == "ICICI iWish Flexible RD" }
        assertEquals("Need to save ₹6,000", s.text(R.id.tvSubTitle))
        assertEquals("Make your first deposit", s.text(R.id.tvStepTitle))
        assertTrue(s.visible(R.id.tvNext))
        s.activity.findViewById<View>(R.id.tvNext).performClick()
        assertEquals(R.id.addFundsFragment, s.nav.currentDestination!!.id)
        assertEquals("500", s.nav.currentBackStackEntry!!.arguments!!.getString("presetAmount"))

        // navigateUp returns to the tracker, whose views are created again, so the plan head is
        // awaited before it is clicked. The plan head opens the scheme details with
        // key_is_pending_plan set.
        s.nav.navigateUp()
        waitUntil { s.activity.findViewById<View>(R.id.layoutPlanHead) != null }
        s.activity.findViewById<View>(R.id.layoutPlanHead).performClick()
        assertEquals(R.id.fragmentSavingPlanDetails2, s.nav.currentDestination!!.id)
        assertTrue(s.nav.currentBackStackEntry!!.arguments!!.getBoolean("key_is_pending_plan"))
    }

    /**
     * PENDING hides Next but keeps its space (INVISIBLE, not GONE). Calling plan again changes
     * only the server; the direct onResume on the shown fragment is what makes the tracker load
     * the failure. A tap on the step then opens add funds.
     */
    @Test
    fun pendingPaymentShowsProcessingAndAFailedOneOffersRetry() {
        plan("ACTIVE", "PENDING")
        val s = tracker()
        waitUntil { s.text(R.id.tvDetail).contains("Processing") }
        assertEquals(View.INVISIBLE, s.activity.findViewById<View>(R.id.tvNext).visibility)

        plan("ACTIVE", "FAILURE")
        s.activity.supportFragmentManager.findFragmentById(R.id.savingPlanNavigationFragment)!!.childFragmentManager.primaryNavigationFragment!!.onResume()
        waitUntil { s.text(R.id.tvDetail) == "Payment failed. Click to retry payment." }
        s.activity.findViewById<View>(R.id.stepsContainer).performClick()
        assertEquals(R.id.addFundsFragment, s.nav.currentDestination!!.id)
    }

    /**
     * The reverse order: once a failed payment turns back into PENDING, a tap on the step must
     * leave the tracker as the current destination.
     */
    @Test
    fun aRetriedPaymentStillProcessingOffersNoSecondRetry() {
        plan("ACTIVE", "FAILURE")
        val s = tracker()
        waitUntil { s.text(R.id.tvDetail) == "Payment failed. Click to retry payment." }
        plan("ACTIVE", "PENDING")
        s.activity.supportFragmentManager.findFragmentById(R.id.savingPlanNavigationFragment)!!.childFragmentManager.primaryNavigationFragment!!.onResume()
        waitUntil { s.text(R.id.tvDetail).contains("Processing") }
        s.activity.findViewById<View>(R.id.stepsContainer).performClick()
        assertEquals(R.id.pendingPlanFragment, s.nav.currentDestination!!.id)
    }

    /**
     * For a normal plan, ivBack navigates away from the tracker without finishing the activity.
     * With unspecifiedPlan true, the system back press finishes it.
     */
    @Test
    fun backClosesTheActivityOnlyForAnUnspecifiedPlan() {
        plan("INITIATED")
        val s = tracker()
        s.activity.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(!s.activity.isFinishing && s.nav.currentDestination!!.id != R.id.pendingPlanFragment)

        // A second activity is built for this case; s is not used after this point.
        val u = tracker(unspecifiedPlan = true)
        u.activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(u.activity.isFinishing)
    }

    /**
     * The FragmentFactory is set before setup() because setup creates the first fragments. Any
     * fragment whose instantiation throws becomes a blank Fragment instead of failing the launch.
     * The view model is seeded before navigating so the list reads amount and category on its
     * first load.
     */
    private fun instruments(amount: Int, finishOnBack: Boolean = false): Screen {
        val controller = Robolectric.buildActivity(SavingPlanActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SavingPlanActivity::class.java).putExtras(bundleOf("title" to "Plans")))
        controller.get().supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(loader: ClassLoader, name: String): Fragment = runCatching { super.instantiate(loader, name) }.getOrElse { Fragment() }
        }
        val activity = controller.setup().get()
        ViewModelProvider(activity).get(SavingPlanViewModel::class.java).apply {
            planDetails.amount = amount
            savingCategory = com.google.gson.Gson().fromJson("{\"id\":\"c1\",\"name\":\"Travel\"}", SavingCategory::class.java)
        }
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.savingPlanNavigationFragment) as NavHostFragment).navController
        nav.navigate(R.id.investmentTypeListFragment, bundleOf("finishOnBack" to finishOnBack))
        // Exactly two rows, the liquid fund and the RD scheme, must be laid out before row()
        // searches them.
        waitUntil { (activity.findViewById<RecyclerView>(R.id.rvInvestmentList)?.childCount ?: 0) == 2 }
        return Screen(activity, nav)
    }

    /**
     * Searches only the children currently attached to the RecyclerView and matches tvName
     * exactly; first throws if no row has that name.
     */
    private fun Screen.row(name: String) = activity.findViewById<RecyclerView>(R.id.rvInvestmentList).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvName).text == name } }

    /**
     * Read again on each call, so once one sheet opens another, the newer sheet is returned.
     */
    private fun sheet() = ShadowDialog.getLatestDialog()

    /**
     * The tip shows for 12000. Yes on the bank-account sheet starts BankAccountValidationActivity
     * for a result, and feeding RESULT_OK back moves the flow on to
     * planCreatedAndCalculatorFragment.
     */
    @Test
    fun instrumentWithoutALinkedBankAccountAsksForItThenGoesToThePlanReview() {
        val s = instruments(12000)
        assertTrue(s.visible(R.id.tvTip))
        s.row("Liquid mutual fund").performClick()
        sheet().findViewById<View>(R.id.btnYes).performClick()
        val started = shadowOf(s.activity).nextStartedActivityForResult
        assertEquals(BankAccountValidationActivity::class.java.name, started.intent.component!!.className)
        shadowOf(s.activity).receiveResult(started.intent, Activity.RESULT_OK, Intent())
        waitUntil { s.nav.currentDestination!!.id == R.id.planCreatedAndCalculatorFragment }
    }

    /**
     * With amount 0, tapping the RD row shows the range toast and opens no dialog. With 5000 the
     * sheet opens, and its No leads to a further sheet.
     */
    @Test
    fun iciciInstrumentChecksTheAmountFirst() {
        val s = instruments(0)
        s.row("ICICI iWish Flexible RD").performClick()
        assertEquals("The amount needs to be between ₹1 and ₹5,00,000", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())

        // Written to the activity's view model, so the next tap on the row sees 5000.
        ViewModelProvider(s.activity).get(SavingPlanViewModel::class.java).planDetails.amount = 5000
        s.row("ICICI iWish Flexible RD").performClick()
        sheet().findViewById<View>(R.id.btnNo).performClick()
        assertTrue(sheet().findViewById<View>(R.id.tvIciciNo) != null)
    }

    /**
     * The edit sheet opens with the current 12000 and disables Proceed for 0. Proceed with 20000
     * writes that amount into amountInput.
     */
    @Test
    fun editTargetAmountKeepsTheAmountTyped() {
        val s = instruments(12000)
        s.row("Liquid mutual fund").findViewById<View>(R.id.tvEdit).performClick()
        val amount = sheet().findViewById<EditText>(R.id.etSalary)
        assertEquals("12000", amount.text.toString())
        amount.setText("0")
        assertTrue(!sheet().findViewById<View>(R.id.btnProceed).isEnabled)
        amount.setText("20000")
        sheet().findViewById<View>(R.id.btnProceed).performClick()
        assertEquals(20000, ViewModelProvider(s.activity).get(SavingPlanViewModel::class.java).amountInput.amount)
    }

    /**
     * With finishOnBack true, ivBack finishes the activity rather than navigating.
     */
    @Test
    fun instrumentListBackClosesTheActivityWhenAsked() {
        val s = instruments(12000, finishOnBack = true)
        s.activity.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(s.activity.isFinishing)
    }
}
