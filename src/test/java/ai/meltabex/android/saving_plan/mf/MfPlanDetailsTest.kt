/*
 * Opens a mutual fund plan's details screen through SavingPlanActivity's redirection extras and
 * checks three ways out of it against the in-process server. The @Before step stores one plan and
 * its owner in SavingPlanRoutes, starts the activity, and waits until both the details screen and
 * its toolbar menu exist. Each test then acts from that screen and checks the figures the next
 * screen shows.
 */
package ai.meltabex.android.saving_plan.mf

import ai.meltabex.android.R
import ai.meltabex.android.ServerRule
import ai.meltabex.android.saving_plan.SavingPlanActivity
import ai.meltabex.android.waitUntil
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import com.google.gson.JsonObject
import meltabex.server.SavingPlanRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** An MF plan's withdraw, add money and auto-save, reached from its details screen as the app opens it. */
@RunWith(RobolectricTestRunner::class)
class MfPlanDetailsTest {

    @get:Rule
    val rule = ServerRule()

    /**
     * Set in open before each test; the helpers fail if used earlier.
     */
    private lateinit var activity: SavingPlanActivity
    private fun nav() = (activity.supportFragmentManager.findFragmentById(R.id.savingPlanNavigationFragment) as NavHostFragment).navController
    /**
     * Looks through the whole activity, toolbar included, not only the current fragment.
     */
    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    /** An MF plan of 1000 in the liquid fund (target 5000, an auto-save of 500 not on yet), its details opened from SavingPlanActivity. */
    @Before
    fun open() {
        val plan = JsonObject().apply {
            addProperty("id", "p1"); addProperty("neoSavingPlanName", "Goa"); addProperty("status", "ACTIVE"); addProperty("isActive", true)
            addProperty("serviceProvider", "ICICI_PRUDENTIAL"); addProperty("planType", "Mutual Funds"); addProperty("neoSavingPlanBalance", 1000.0)
            // createdOn lies 30 days back: 30 × 86,400,000 ms.
            addProperty("targetAmount", 5000.0); addProperty("siAmount", 500); addProperty("createdOn", System.currentTimeMillis() - 30 * 86_400_000L)
        }
        SavingPlanRoutes.state(rule.server).plans["p1"] = plan
        // The owner entry is stored beside the plan under the same id.
        SavingPlanRoutes.state(rule.server).owners["p1"] = ""
        // planId and redirection take the activity to this plan's details, as the wait below
        // checks.
        activity = Robolectric.buildActivity(SavingPlanActivity::class.java, Intent(RuntimeEnvironment.getApplication(), SavingPlanActivity::class.java)
            .putExtras(bundleOf("title" to "Plans", "planId" to "p1", "redirection" to "saving_plan_details"))).setup().get()
        // Also waits for the withdraw menu item, since one test triggers it right away.
        waitUntil { nav().currentDestination?.id == R.id.savingPlanDetailsFragment && view<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_withdraw_money) != null }
    }

    @Test
    fun withdrawFromTheMenuShowsTheFundsFigures() {
        // Triggers the menu item as a tap would.
        view<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_withdraw_money, 0)
        waitUntil { nav().currentDestination?.id == R.id.instantWithdrawMutualFundsFragment }
        assertEquals("₹1,000.00", view<TextView>(R.id.tvInstantAvailable).text)
        // The range runs from ₹50.0 up to the plan's balance of ₹1000.0.
        assertEquals("Amount should be between ₹50.0 and ₹1000.0", view<EditText>(R.id.etAmount).hint)
        view<EditText>(R.id.etAmount).setText("60")
        // 60 lies inside the range, so Next enables at once.
        assertTrue(view<View>(R.id.btnWithdrawNext).isEnabled)
    }

    @Test
    fun addMoneyHoldsToTheSchemesMinimum() {
        view<View>(R.id.tvAddMoney).performClick()
        waitUntil { nav().currentDestination?.id == R.id.addMoneyMutualFundsFragment }
        view<EditText>(R.id.etInitialAmount).setText("99")
        // 99 is under the minimum of 100, so the hint shows it; the text is compared exactly,
        // trailing space included.
        assertEquals("Min ₹100.0 ", view<TextView>(R.id.tvAmountHint).text.toString())
    }

    @Test
    fun theAutoSaveSwitchOpensAutoSaveWithThePlansAmount() {
        view<View>(R.id.switchAutoSave).performClick()
        waitUntil { nav().currentDestination?.id == R.id.autoSaveUpiListFragment }
        // The auto-save screen takes the plan's siAmount of 500.
        assertEquals("500", view<TextView>(R.id.tvAmount).text)
    }
}
