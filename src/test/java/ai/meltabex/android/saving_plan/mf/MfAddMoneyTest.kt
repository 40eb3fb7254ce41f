/*
 * Covers adding money to a mutual-fund plan and setting up auto-save, driving SavingPlanActivity's
 * screens against ServerRule's server. The @Before step stores plan p1 and one saved UPI id on the
 * server, and puts a copy of the plan with a lump-sum minimum of 100 into SavingPlanViewModel.
 * addMoney walks the amount and source screens. pay posts an order's outcome straight to the
 * server, and paid also sends the local broadcast the app receives. Views are looked up only
 * inside the shown destination's view, through current.
 */
package ai.meltabex.android.saving_plan.mf

import ai.meltabex.android.R
import ai.meltabex.android.ServerRule
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.saving_plan.SavingPlanActivity
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.waitUntil
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.core.main.data.plan.PlanDetails
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.JsonObject
import meltabex.server.MutualFundRoutes
import meltabex.server.SavingPlanRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class MfAddMoneyTest {

    @get:Rule
    val rule = ServerRule()

    /**
     * Built on first use, which happens inside plan() after the server state is written, so the
     * activity starts with the plan already stored.
     */
    private val activity by lazy {
        Robolectric.buildActivity(SavingPlanActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SavingPlanActivity::class.java).putExtras(bundleOf("title" to "Plans"))).setup().get()
    }
    /**
     * A getter, so each use reads the NavController from the activity's nav host.
     */
    private val nav: NavController get() = (activity.supportFragmentManager.findFragmentById(R.id.savingPlanNavigationFragment) as NavHostFragment).navController
    /**
     * Root view of the shown destination; the !! operators throw while no destination fragment or
     * view exists yet.
     */
    private fun current(): View = activity.supportFragmentManager.findFragmentById(R.id.savingPlanNavigationFragment)!!.childFragmentManager.primaryNavigationFragment!!.view!!
    private fun <T : View> view(id: Int): T = current().findViewById(id)
    /**
     * Depth-first exact text match, checking the view before its children.
     */
    private fun find(v: View, text: String): View? = if (v is TextView && v.text.toString() == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), text) } }
    /**
     * The same object is put into the server state, and the tests read balance, siOpted and
     * siFrequency back from it.
     */
    private val plan = JsonObject()

    /** An MF plan of 1000 (liquid fund, lump sums from 100) open in the view model; the user has paid from me@upi. */
    @Before
    fun plan() {
        plan.apply { addProperty("id", "p1"); addProperty("neoSavingPlanName", "Goa"); addProperty("neoSavingPlanBalance", 1000.0); addProperty("createdOn", 1L) }
        SavingPlanRoutes.state(rule.server).plans["p1"] = plan
        SavingPlanRoutes.state(rule.server).owners["p1"] = ""
        // One saved UPI id, which the source list and the auto-save list are then expected to
        // show.
        MutualFundRoutes.state(rule.server).upis[""] = CopyOnWriteArrayList(listOf("me@upi"))
        // deepCopy keeps schemeDetails out of the plan the server holds. minLumpsumAmt 100.0 is
        // the minimum behind the "Min ₹100.0 " hint.
        ViewModelProvider(activity).get(SavingPlanViewModel::class.java).savingPlanResponse = Gson().fromJson(plan.deepCopy().apply {
            add("schemeDetails", Gson().toJsonTree(mapOf("minLumpsumAmt" to 100.0)))
        }, NeoSavingPlanResponse::class.java)
    }

    /** Add money: types [amount]; when Next is enabled, waits for the sources and picks [source]. */
    private fun addMoney(amount: String, source: String) {
        nav.navigate(R.id.addMoneyMutualFundsFragment, bundleOf("isStandalone" to false))
        // Runs pending main-thread work so the amount screen's views exist before they are looked
        // up.
        shadowOf(activity.mainLooper).idle()
        view<EditText>(R.id.etInitialAmount).setText(amount)
        // A disabled Next ends the helper on the amount screen, which is what happens with 99 in
        // addMoneyLimitsAndADeclinedPayment.
        if (!view<View>(R.id.btnNext).isEnabled) return
        view<View>(R.id.btnNext).performClick()
        waitUntil { nav.currentDestination?.id == R.id.chooseAddMoneyMutualFundsSourceFragment && find(current(), source) != null }
        find(current(), source)!!.performClick()
    }

    /**
     * Posts {"status": ...} to the order's pay route under the base address from the
     * meltabex.api.url system property, and returns the HTTP response code without checking it.
     */
    private fun pay(order: String, status: String) = (URL("${System.getProperty("meltabex.api.url")}mutual-funds/orders/$order/pay").openConnection() as HttpURLConnection).run {
        requestMethod = "POST"; doOutput = true; setRequestProperty("Content-Type", "application/json")
        outputStream.use { it.write("""{"status":"$status"}""".toByteArray()) }
        responseCode
    }

    /** The UPI app's word on the order, as it reaches the app. */
    private fun paid(status: String) = order().get("orderNumber").asString.let { n -> pay(n, status)
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("ai.meltabex.android.data.icici_upi_transaction_successful")
            .putExtra("neoSavingPlanTransaction", """{"multipleId":"$n","status":"$status"}""")) }

    /**
     * single() throws unless exactly one order exists, so this is called only after one order has
     * been made.
     */
    private fun order() = MutualFundRoutes.state(rule.server).orders.values.single()

    /**
     * A successful UPI payment of 300 on a balance of 1000 shows success and raises the balance to
     * 1300.
     */
    @Test
    fun addMoneyByUpiWaitsForThePaymentAndTheBalanceRises() {
        addMoney("300", "me@upi")
        waitUntil { nav.currentDestination?.id == R.id.timerAddMoneyMutualFundsFragment }
        paid("SUCCESS")
        waitUntil { view<View>(R.id.successLayout).visibility == View.VISIBLE }
        assertEquals(1300.0, plan.get("neoSavingPlanBalance").asDouble, 0.0)
    }

    /**
     * Tapping the source again on the same screen must still leave exactly one order.
     */
    @Test
    fun aSecondTapOnTheSourceMakesNoSecondOrder() {
        addMoney("300", "me@upi")
        find(current(), "me@upi")!!.performClick()
        waitUntil { nav.currentDestination?.id == R.id.timerAddMoneyMutualFundsFragment }
        assertEquals(1, MutualFundRoutes.state(rule.server).orders.size)
    }

    /**
     * Net banking loads the gateway page for the order. A request for the return address passed to
     * shouldOverrideUrlLoading takes the flow back to the source chooser.
     */
    @Test
    fun netBankingOpensTheGatewaysPageAndItsReturnUrlClosesIt() {
        addMoney("300", "Net banking")
        waitUntil { nav.currentDestination?.id == R.id.mutualFundsPaymentGatewayAddMoneyFragment }
        val web = view<WebView>(R.id.meltabexWebView)
        assertEquals("https://payments.example/pay/" + order().get("orderNumber").asString, shadowOf(web).lastLoadedUrl)
        // A hand-made main-frame redirect request for the return address.
        val back = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://savings.example/return")
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = mapOf<String, String>()
        }
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, back)
        assertEquals(R.id.chooseAddMoneyMutualFundsSourceFragment, nav.currentDestination?.id)
    }

    /**
     * 99 is below the minimum of 100, so Next stays disabled and the hint shows. With
     * schemeDetails cleared, 60 gets past the screen, but the server answers with the minimum
     * toast and makes no order. Then 150 is declined, which shows the failure layout and leaves
     * the balance at 1000.
     */
    @Test
    fun addMoneyLimitsAndADeclinedPayment() {
        addMoney("99", "me@upi")
        assertFalse(view<View>(R.id.btnNext).isEnabled)
        assertEquals("Min ₹100.0 ", view<TextView>(R.id.tvAmountHint).text.toString())
        // Without the scheme's figures on the screen, the server holds to the fund's minimum.
        ViewModelProvider(activity).get(SavingPlanViewModel::class.java).savingPlanResponse!!.schemeDetails = null
        // Leaves the current screen so that addMoney navigates to a fresh amount screen.
        nav.popBackStack()
        addMoney("60", "Debit card")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Amount must be minimum ₹100" }
        assertTrue(MutualFundRoutes.state(rule.server).orders.isEmpty())
        nav.popBackStack()
        addMoney("150", "me@upi")
        waitUntil { nav.currentDestination?.id == R.id.timerAddMoneyMutualFundsFragment }
        paid("FAILED")
        waitUntil { view<View>(R.id.failureLayout).visibility == View.VISIBLE }
        assertEquals(View.GONE, view<View>(R.id.successLayout).visibility)
        assertEquals(1000.0, plan.get("neoSavingPlanBalance").asDouble, 0.0)
    }

    /**
     * A standalone add money goes straight to the auto-save payment timer with isStandalone
     * carried in its arguments.
     */
    @Test
    fun aStandaloneAddMoneySavesThePlanAndWaitsForThePaymentApp() {
        ViewModelProvider(activity).get(SavingPlanViewModel::class.java).planDetails = PlanDetails().apply { name = "Goa"; amount = 12000; months = "6" }
        nav.navigate(R.id.addMoneyMutualFundsFragment, bundleOf("isStandalone" to true))
        waitUntil { nav.currentDestination?.id == R.id.autoSavePaymentTimerFragment }
        assertTrue(AutoSavePaymentTimerFragmentArgs.fromBundle(nav.currentBackStackEntry!!.arguments!!).isStandalone)
    }

    /** Opens the auto-save's UPI list from the plan and waits for the saved ids. */
    private fun autoSave() {
        // A weekly auto-save of 500 for plan "Goa".
        nav.navigate(R.id.autoSaveUpiListFragment, bundleOf("amount" to "500", "planName" to "Goa", "autoSaveType" to "WEEKLY"))
        waitUntil { find(current(), "me@upi") != null }
        assertEquals("Goa", view<TextView>(R.id.tvPlanName).text)
    }

    /**
     * With the UPI id already among the approved mandates, choosing it turns auto-save on at once.
     * siOpted "Y" and siFrequency "WEEKLY" are written to the plan, and Got it returns to the plan
     * list.
     */
    @Test
    fun autoSaveFromAnApprovedUpiIsSetUpAtOnce() {
        MutualFundRoutes.state(rule.server).mandates.add(" me@upi")
        autoSave()
        find(current(), "me@upi")!!.performClick()
        waitUntil { nav.currentDestination?.id == R.id.autoSaveStateMfFragment }
        assertEquals("Y", plan.get("siOpted").asString)
        assertEquals("WEEKLY", plan.get("siFrequency").asString)
        view<View>(R.id.btnGotIt).performClick()
        assertEquals(R.id.savingPlanListFragment, nav.currentDestination?.id)
    }

    /**
     * A malformed id is refused with an error on the field. A newly added id first waits on the
     * payment timer with siOpted unset, and only the server's SUCCESS sets it to "Y". No broadcast
     * is sent here, only the server is told.
     */
    @Test
    fun anAddedUpiIdIsApprovedInTheUpiAppFirst() {
        autoSave()
        view<View>(R.id.tvAdd).performClick()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        sheet.findViewById<EditText>(R.id.etUpi)!!.setText("not an id")
        sheet.findViewById<View>(R.id.btnAdd)!!.performClick()
        assertEquals("Please add a valid UPI id", sheet.findViewById<EditText>(R.id.etUpi)!!.error)
        sheet.findViewById<EditText>(R.id.etUpi)!!.setText("new@bank")
        sheet.findViewById<View>(R.id.btnAdd)!!.performClick()
        waitUntil { find(current(), "new@bank") != null }
        find(current(), "new@bank")!!.performClick()
        waitUntil { nav.currentDestination?.id == R.id.autoSavePaymentTimerFragment }
        assertNull(plan.get("siOpted"))
        pay(order().get("orderNumber").asString, "SUCCESS")
        waitUntil { view<View>(R.id.successLayout).visibility == View.VISIBLE }
        assertEquals("Y", plan.get("siOpted").asString)
    }

    /**
     * A declined mandate shows the failure layout and leaves siOpted unset. Retry returns to the
     * UPI list.
     */
    @Test
    fun aDeclinedMandateShowsTheFailure() {
        autoSave()
        find(current(), "me@upi")!!.performClick()
        waitUntil { nav.currentDestination?.id == R.id.autoSavePaymentTimerFragment }
        pay(order().get("orderNumber").asString, "FAILED")
        waitUntil { view<View>(R.id.failureLayout).visibility == View.VISIBLE }
        assertNull(plan.get("siOpted"))
        view<View>(R.id.btnRetry).performClick()
        assertEquals(R.id.autoSaveUpiListFragment, nav.currentDestination?.id)
    }
}
