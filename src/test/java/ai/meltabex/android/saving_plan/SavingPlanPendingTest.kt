package ai.meltabex.android.saving_plan

import ai.meltabex.android.R
import ai.meltabex.android.ServerRule
import ai.meltabex.android.waitUntil
import android.content.Intent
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

@RunWith(RobolectricTestRunner::class)
class SavingPlanPendingTest {
    @get:Rule
    val rule = ServerRule()

    private fun plan(status: String, subStatus: String? = null) = JsonObject().apply {
        addProperty("id", "p1"); addProperty("neoSavingPlanName", "Goa trip"); addProperty("status", status)
        addProperty("subStatus", subStatus); addProperty("targetAmount", 6000.0); addProperty("siAmount", 500)
        addProperty("trackerTitle", "Make your first deposit"); addProperty("createdOn", 1L)
        add("schemeInfo", JsonObject().apply { addProperty("schemeId", "IWish"); addProperty("schemeName", "ICICI iWish Flexible RD") })
        SavingPlanRoutes.state(rule.server).plans["p1"] = this
        SavingPlanRoutes.state(rule.server).owners["p1"] = ""
    }

    private class Screen(val activity: SavingPlanActivity, val nav: NavController) {
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        fun visible(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
    }

    private fun tracker(unspecifiedPlan: Boolean = false): Screen {
        val activity = Robolectric.buildActivity(SavingPlanActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SavingPlanActivity::class.java).putExtras(bundleOf("planId" to "p1"))).setup().get()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.savingPlanNavigationFragment) as NavHostFragment).navController
        nav.navigate(R.id.pendingPlanFragment, bundleOf("unspecifiedPlan" to unspecifiedPlan))
        waitUntil { activity.findViewById<View>(R.id.stepsContainer) != null }
        return Screen(activity, nav)
    }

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

        s.nav.navigateUp()
        waitUntil { s.activity.findViewById<View>(R.id.layoutPlanHead) != null }
        s.activity.findViewById<View>(R.id.layoutPlanHead).performClick()
        assertEquals(R.id.fragmentSavingPlanDetails2, s.nav.currentDestination!!.id)
        assertTrue(s.nav.currentBackStackEntry!!.arguments!!.getBoolean("key_is_pending_plan"))
    }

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

    @Test
    fun backClosesTheActivityOnlyForAnUnspecifiedPlan() {
        plan("INITIATED")
        val s = tracker()
        s.activity.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(!s.activity.isFinishing && s.nav.currentDestination!!.id != R.id.pendingPlanFragment)

        val u = tracker(unspecifiedPlan = true)
        u.activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(u.activity.isFinishing)
    }
}
