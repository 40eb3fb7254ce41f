/*
 * Tests the mutual fund first save, KYC status, closing, document checklist and withdrawal screens
 * of SavingPlanActivity against the in-process server. Helpers seed the server through
 * SavingPlanRoutes and MutualFundRoutes and place the same plan in SavingPlanViewModel as the
 * create flow would. They then navigate straight to a destination and leave the test to act and
 * wait. A payment outcome reaches the app here in one of three ways: an HTTP pay call to the
 * server, a local broadcast, or the timer running out on an advanced looper clock. Assertions read
 * the plan JSON the server changes in place, so balances, statuses and exit loads can be checked
 * after each action.
 */
package ai.meltabex.android.saving_plan.mf

import ai.meltabex.android.R
import ai.meltabex.android.ServerRule
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.data.savingpath.SchemeInfo
import ai.meltabex.android.saving_plan.SavingPlanActivity
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.waitUntil
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.gson.Gson
import com.google.gson.JsonObject
import meltabex.server.MutualFundRoutes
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
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MutualFundTest {

    @get:Rule
    val rule = ServerRule()

    /**
     * Created on first access; plan, kyc and firstSave store their server state before touching
     * it.
     */
    private val activity by lazy {
        Robolectric.buildActivity(SavingPlanActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SavingPlanActivity::class.java).putExtras(bundleOf("title" to "Plans"))).setup().get()
    }
    private val nav: NavController get() = (activity.supportFragmentManager.findFragmentById(R.id.savingPlanNavigationFragment) as NavHostFragment).navController
    /**
     * While no destination view exists, returns an empty detached View instead of throwing, so
     * find on it gives null and waits just go on.
     */
    private fun current(): View = activity.supportFragmentManager.findFragmentById(R.id.savingPlanNavigationFragment)!!.childFragmentManager.primaryNavigationFragment?.view ?: View(activity)
    /**
     * Searches the whole activity, so an id must be unique among the views attached at that time.
     */
    private fun <T : View> view(id: Int): T = activity.findViewById(id)
    /**
     * Depth-first search for the first TextView whose whole text equals text; null when none does.
     */
    private fun find(v: View, text: String): View? = if (v is TextView && v.text.toString() == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), text) } }

    /** A plan of 1000 on the server, as the create flow leaves it in the view model. */
    private fun plan(): JsonObject {
        val plan = JsonObject().apply { addProperty("id", "p1"); addProperty("neoSavingPlanName", "Goa"); addProperty("neoSavingPlanBalance", 1000.0); addProperty("createdOn", 1L) }
        SavingPlanRoutes.state(rule.server).plans["p1"] = plan
        SavingPlanRoutes.state(rule.server).owners["p1"] = ""
        // Parsed into NeoSavingPlanResponse and set on the activity's view model, so screens
        // reached by direct navigation find the plan.
        ViewModelProvider(activity).get(SavingPlanViewModel::class.java).savingPlanResponse = Gson().fromJson(plan, NeoSavingPlanResponse::class.java)
        return plan
    }

    /** Opens the first save (scheme minimum [min]), types [amount] and, when Next is enabled, picks [source]. */
    private fun firstSave(min: Int, amount: String, source: String = "me@upi") {
        // Gives the account exactly one UPI source, me@upi.
        MutualFundRoutes.state(rule.server).upis[""] = java.util.concurrent.CopyOnWriteArrayList(listOf("me@upi"))
        // min fills three fields of the scheme handed to the screen.
        val scheme = SchemeInfo(false, listOf(), true, min, min, min, "m1", 1, "LIQUID", "Liquid", 1, 0, 7, "")
        nav.navigate(R.id.initialDepositMutualFundsFragment, bundleOf("schemeInfo" to scheme))
        // Lets the fragment finish starting before its views are used.
        shadowOf(activity.mainLooper).idle()
        view<EditText>(R.id.etInitialAmount).setText(amount)
        // A refused amount leaves Next disabled; returning here lets the caller check the refusal.
        if (!view<View>(R.id.btnNext).isEnabled) return
        view<View>(R.id.btnNext).performClick()
        // Waits for the source row, which appears once the sources have loaded.
        waitUntil { find(view(R.id.rvSources), source) != null }
        find(view(R.id.rvSources), source)!!.performClick()
    }

    /**
     * POSTs a JSON status to the server's pay endpoint for order, at the base URL in the
     * meltabex.api.url property, and returns the HTTP status code.
     */
    private fun pay(order: String, status: String) = (URL("${System.getProperty("meltabex.api.url")}mutual-funds/orders/$order/pay").openConnection() as HttpURLConnection).run {
        requestMethod = "POST"; doOutput = true; setRequestProperty("Content-Type", "application/json")
        outputStream.use { it.write("""{"status":"$status"}""".toByteArray()) }
        responseCode
    }

    /**
     * single() throws unless the server holds exactly one order.
     */
    private fun order() = MutualFundRoutes.state(rule.server).orders.values.single()

    @Test
    fun firstSaveByUpiSucceedsWhenTheServerSaysSoAndTheBalanceRises() {
        val plan = plan()
        // Scheme minimum 500, amount 700, paid from me@upi.
        firstSave(500, "700")
        waitUntil { nav.currentDestination?.id == R.id.timerInitialDepositMutualFundsFragment }
        // Marks the order paid on the server; 200 means the route accepted it.
        assertEquals(200, pay(order().get("orderNumber").asString, "SUCCESS"))
        waitUntil { view<View>(R.id.successLayout).visibility == View.VISIBLE }
        // 1000 + 700 = 1700 on the server's plan.
        assertEquals(1700.0, plan.get("neoSavingPlanBalance").asDouble, 0.0)
    }

    @Test
    fun aSecondTapOnTheSourceMakesNoSecondOrder() {
        plan()
        firstSave(500, "700")
        // Taps the same source again before the timer screen opens.
        find(view(R.id.rvSources), "me@upi")!!.performClick()
        waitUntil { nav.currentDestination?.id == R.id.timerInitialDepositMutualFundsFragment }
        // Only the first tap created an order.
        assertEquals(1, MutualFundRoutes.state(rule.server).orders.size)
    }

    @Test
    fun firstSaveSucceedsOnTheMatchingBroadcastOnly() {
        firstSave(500, "700")
        waitUntil { nav.currentDestination?.id == R.id.timerInitialDepositMutualFundsFragment }
        val send = { id: String -> LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("ai.meltabex.android.data.icici_upi_transaction_successful")
            .putExtra("neoSavingPlanTransaction", """{"multipleId":"$id","status":"SUCCESS"}""")) }
        // A success for another id must leave the timer screen waiting.
        send("other")
        shadowOf(activity.mainLooper).idle()
        assertEquals(View.GONE, view<View>(R.id.successLayout).visibility)
        // The order's own number as multipleId completes the save.
        send(order().get("orderNumber").asString)
        shadowOf(activity.mainLooper).idle()
        assertEquals(View.VISIBLE, view<View>(R.id.successLayout).visibility)
    }

    @Test
    fun firstSaveFailsWhenTheTimerRunsOut() {
        firstSave(500, "700")
        waitUntil { nav.currentDestination?.id == R.id.timerInitialDepositMutualFundsFragment }
        // Advances the looper clock by 122 seconds with no payment signal, past the timer's end.
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(122))
        assertEquals(View.VISIBLE, view<View>(R.id.failureLayout).visibility)
        assertEquals(View.GONE, view<View>(R.id.successLayout).visibility)
    }

    @Test
    fun amountsBelowTheMinimumAreRefused() {
        firstSave(500, "499")
        // 499 is one under 500: Next stays disabled and the field shows the error.
        assertFalse(view<View>(R.id.btnNext).isEnabled)
        assertEquals("Amount must be minimum ₹500", view<EditText>(R.id.etInitialAmount).error)
        // The server holds to the scheme's own minimum (100) when the screen allows less.
        plan()
        // Leaves the refused screen before opening a second first save.
        nav.popBackStack()
        // A minimum of 50 lets 60 through the screen; Net banking is the source picked.
        firstSave(50, "60", "Net banking")
        // The server's refusal arrives as a toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Amount must be minimum ₹100" }
        // Neither refusal created an order.
        assertTrue(MutualFundRoutes.state(rule.server).orders.isEmpty())
    }

    /** Opens the KYC status with the server's [status] (and application [info]); waits until [shown] is seen. */
    private fun kyc(status: String, info: String?, shown: String, vararg reasons: String) {
        val account = JsonObject().apply { addProperty("type", "MUTUAL_FUNDS"); addProperty("pan", "ABCDE1234F"); addProperty("kycStatus", status) }
        // kycInfo carries the application id, its status and the reasons as a JSON array.
        if (info != null) account.add("kycInfo", JsonObject().apply {
            addProperty("id", "k1"); addProperty("status", info); add("reasons", Gson().toJsonTree(reasons))
        })
        // Replaces any account set by an earlier call, so each call starts from its own status.
        MutualFundRoutes.state(rule.server).accounts[""] = account
        // Navigating anew makes the screen load the replaced account.
        nav.navigate(R.id.kycStatusFragment)
        waitUntil { nav.currentDestination?.id == R.id.kycStatusFragment && find(current(), shown) != null }
    }

    @Test
    fun kycStatusByTheServersCode() {
        // Status 1 offers folio creation, 2 reports the agency down, and 4 turns on
        // kycInfo.status.
        kyc("1", null, "Proceed to folio creation")
        kyc("2", null, "KYC Registration Agency is down")
        kyc("4", "DRAFT", "Let's complete your KYC")
        kyc("4", "PENDING", "Your KYC application is being processed.")
        // From a pending application, Next sends the user home.
        current().findViewById<View>(R.id.btnNext).performClick()
        val home = shadowOf(activity).nextStartedActivity
        // The home intent carries deepLinking active_saving_plans, and this activity finishes.
        assertEquals("active_saving_plans", home.getStringExtra("deepLinking"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun rejectedKycShowsTheReasonsAndIsRetriedAsANewApplication() {
        kyc("4", "REJECTED", "Blurred photo", "Blurred photo")
        // bt1 retries; the server then holds a new DRAFT application.
        current().findViewById<View>(R.id.bt1).performClick()
        waitUntil { current().findViewById<TextView>(R.id.tvTiitle).text == "Let's complete your KYC" }
        assertEquals("DRAFT", MutualFundRoutes.state(rule.server).accounts[""]!!.getAsJsonObject("kycInfo").get("status").asString)
        // The KYC error page reads the same state.
        nav.navigate(R.id.kycErrorFragment)
        // The error page shows the application status DRAFT in tvTiitle.
        waitUntil { nav.currentDestination?.id == R.id.kycErrorFragment && current().findViewById<TextView>(R.id.tvTiitle).text == "DRAFT" }
        assertEquals("KYC STATUS", current().findViewById<TextView>(R.id.tvTitle).text)
    }

    /** Opens closing of a plan of 1000 first saved [daysAgo] days ago (the liquid fund's exit load lasts 7 days). */
    private fun close(daysAgo: Int): JsonObject {
        // firstSaveOn lies daysAgo days back, each day 86,400,000 ms.
        val plan = plan().apply { addProperty("firstSaveOn", System.currentTimeMillis() - daysAgo * 86_400_000L) }
        nav.navigate(R.id.closeMutualFundsSavingFragment)
        // Waits for the reason list and the fee, since both load after the screen opens.
        waitUntil { find(current(), "Other") != null && current().findViewById<TextView>(R.id.tvExitLoadFee).text.isNotEmpty() }
        return plan
    }

    @Test
    fun closeNeedsAReasonAndConfirmsTheExitLoadFee() {
        val plan = close(2)
        // Two days in, the fee is 0.7% of 1000 = ₹7.00.
        assertEquals("Exit load fee: ₹7.00", current().findViewById<TextView>(R.id.tvExitLoadFee).text)
        val next = current().findViewById<View>(R.id.btnWithdrawNext)
        // With no reason chosen, Next is disabled.
        assertFalse(next.isEnabled)
        find(current(), "Other")!!.performClick()
        current().findViewById<EditText>(R.id.etReason).setText("")
        // Other also needs non-empty text in etReason.
        assertFalse(next.isEnabled)
        current().findViewById<EditText>(R.id.etReason).setText("Moving abroad")
        next.performClick()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // Cancelling the confirmation re-enables Next and closes nothing.
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(activity.mainLooper).idle()
        assertTrue(next.isEnabled)
        // Passes when the status is unset or still INITIATED.
        assertEquals("INITIATED", plan.get("status")?.asString ?: "INITIATED")
        next.performClick()
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { nav.currentDestination?.id == R.id.savingPlanListFragment }
        // Closed means status CANCELLED and isActive false, with the balance at 0 and the ₹7 fee
        // stored as lastExitLoad.
        assertEquals(listOf("CANCELLED", "false"), listOf(plan.get("status").asString, plan.get("isActive").asString))
        assertEquals(0.0, plan.get("neoSavingPlanBalance").asDouble, 0.0)
        assertEquals(7.0, plan.get("lastExitLoad").asDouble, 0.0)
    }

    @Test
    fun closeAfterTheExitLoadPeriodAsksNothing() {
        // Thirty days is past the seven-day exit load, so the fee is ₹0.00.
        val plan = close(30)
        assertEquals("Exit load fee: ₹0.00", current().findViewById<TextView>(R.id.tvExitLoadFee).text)
        find(current(), "Reached my goal")!!.performClick()
        // With no fee, Next closes the plan without a confirmation dialog.
        current().findViewById<View>(R.id.btnWithdrawNext).performClick()
        waitUntil { plan.get("status")?.asString == "CANCELLED" }
        // The chosen reason's text is stored as closeReason.
        assertEquals("Reached my goal", plan.get("closeReason").asString)
    }

    @Test
    fun documentsChecklistNeedsAllFourBoxes() {
        // Puts the error page below the checklist, so the checklist returns to it.
        nav.navigate(R.id.kycErrorFragment)
        nav.navigate(R.id.collectDocsFragment)
        shadowOf(activity.mainLooper).idle()
        val proceed = current().findViewById<View>(R.id.btProceed)
        // Three of the four boxes leave Proceed disabled.
        listOf(R.id.checkBox6, R.id.checkBox7, R.id.checkBox8).forEach { current().findViewById<View>(it).performClick() }
        assertFalse(proceed.isEnabled)
        current().findViewById<View>(R.id.checkBox9).performClick()
        // Proceed, then confirming the dialog, marks the documents ready on the server.
        proceed.performClick()
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { nav.currentDestination?.id == R.id.kycErrorFragment }
        assertTrue(MutualFundRoutes.state(rule.server).documentsReady.contains(""))
    }

    /** Opens withdrawing from a plan of 1000 first saved [daysAgo] days ago, its figures loaded from the server. */
    private fun withdraw(daysAgo: Int): Pair<JsonObject, EditText> {
        // units 0.96 sits on the plan the server sends back on refresh.
        val plan = plan().apply { addProperty("firstSaveOn", System.currentTimeMillis() - daysAgo * 86_400_000L); addProperty("units", 0.96) }
        val vm = ViewModelProvider(activity).get(SavingPlanViewModel::class.java)
        // Reloads the plan through the view model; schemeDetails appearing marks the load as done.
        vm.refreshSavingPlan("p1")
        waitUntil { vm.getNeoSavingPlan()?.schemeDetails != null }
        nav.navigate(R.id.instantWithdrawMutualFundsFragment)
        shadowOf(activity.mainLooper).idle()
        // Returns the server's plan JSON and the amount field, focused before use.
        return plan to current().findViewById<EditText>(R.id.etAmount).apply { requestFocus() }
    }

    private fun confirm() = (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
        .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun instantWithdrawalWithinTheLimitConfirmsTheServersExitLoad() {
        val (plan, amount) = withdraw(2)
        // Two days in, the screen shows the server's 0.7% rate and its seven-day period.
        assertEquals(listOf("Exit load fee - 0.7%", "An exit load of 0.7% applies for 7 days after you save."),
            listOf(R.id.tvExitLoadFee, R.id.tvExitLoadInfo).map { current().findViewById<TextView>(it).text.toString() })
        val next = current().findViewById<View>(R.id.btnWithdrawNext)
        // 400 lies within the limits.
        amount.setText("400")
        waitUntil { next.isEnabled }
        next.performClick()
        assertTrue((org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).isShowing)
        confirm()
        waitUntil { current().findViewById<View>(R.id.successLayout).visibility == View.VISIBLE }
        // 1000 - 400 = 600.
        assertEquals(600.0, plan.get("neoSavingPlanBalance").asDouble, 0.0)
        // The exit load is 0.7% of 400 = 2.8.
        assertEquals(2.8, plan.get("lastExitLoad").asDouble, 0.0)
    }

    @Test
    fun withdrawalLimitsAndWithdrawingNearlyAll() {
        val (plan, amount) = withdraw(30)
        val next = current().findViewById<View>(R.id.btnWithdrawNext)
        // 1500 is over the 1000 balance.
        amount.setText("1500")
        assertFalse(next.isEnabled)
        // 40 is under the lower limit.
        amount.setText("40")
        assertFalse(next.isEnabled)
        // 999.5 is allowed, and withdrawing it empties the plan.
        amount.setText("999.5")
        assertTrue(next.isEnabled)
        next.performClick()
        confirm()
        waitUntil { current().findViewById<View>(R.id.successLayout).visibility == View.VISIBLE }
        // The balance ends at 0, not 0.5, so a near-total withdrawal takes the whole balance.
        assertEquals(0.0, plan.get("neoSavingPlanBalance").asDouble, 0.0)
    }

    @Test
    fun withdrawingNearlyAllWithinTheExitLoadPeriodShowsTheFee() {
        val (plan, amount) = withdraw(2)
        val next = current().findViewById<View>(R.id.btnWithdrawNext)
        amount.setText("999.5")
        waitUntil { next.isEnabled }
        next.performClick()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // The fee is taken on the whole 1000: 0.7% is ₹7.00, leaving ₹993.00.
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("Exit load fee: ₹7.00\nYou get: ₹993.00"))
        confirm()
        // The whole balance put in the field starts no fee recalculation (600 ms after an edit)
        // whose answer would reach the screen after the withdrawal.
        val settled = System.currentTimeMillis() + 1500
        waitUntil { current().findViewById<View>(R.id.successLayout).visibility == View.VISIBLE && System.currentTimeMillis() > settled }
        // Balance 0 and a stored fee of 7.0, as confirmed in the dialog.
        assertEquals(listOf(0.0, 7.0), listOf(plan.get("neoSavingPlanBalance").asDouble, plan.get("lastExitLoad").asDouble))
    }
}
