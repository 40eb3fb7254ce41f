/*
 * Runs the saving-plan list, creation, details and scheme screens under Robolectric, with
 * ServerRule's server as the backend. Tests seed plans with addPlan and start SavingPlanActivity
 * or CreateSavingPlanActivity with launch. They drive the UI either by view id or by visible text,
 * found by walking the view tree with texts, find and clickText. Assertions check both what is
 * shown and what the flows wrote into the server state. One test skips the UI for setup and makes
 * its plans through SavingPlanRepository and MutualFundRepository before opening them in the list.
 */
package ai.meltabex.android.saving_plan

import ai.meltabex.android.R
import ai.meltabex.android.ServerRule
import ai.meltabex.android.bank_account.BankAccountValidationActivity
import ai.meltabex.android.saving_plan.create.CreateSavingPlanActivity
import ai.meltabex.android.waitUntil
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonObject
import meltabex.server.OnboardingRoutes
import meltabex.server.SavingPlanRoutes
import ai.meltabex.android.data.local.SharedPrefSource
import ai.meltabex.android.data.savingpath.SchemeInfo
import ai.meltabex.android.home.app
import ai.meltabex.android.saving_plan.mf.MutualFundRepository
import androidx.lifecycle.ViewModelProvider
import app.core.main.data.plan.PlanDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SavingPlanTest {

    @get:Rule
    val rule = ServerRule()

    /**
     * A getter, so each use reads the state of the current rule's server.
     */
    private val state get() = SavingPlanRoutes.state(rule.server)

    /**
     * The id is the name with non-letters dropped, so "Goa trip" becomes "Goatrip", the id later
     * tests pass as planId. Every plan starts with a balance of 500 and a target of 6000. The
     * stored object is returned, so a caller can add fields to the plan the server already holds.
     */
    private fun addPlan(name: String, active: Boolean) = JsonObject().apply {
        addProperty("id", name.filter { it.isLetter() }); addProperty("neoSavingPlanName", name); addProperty("isActive", active)
        addProperty("neoSavingPlanBalance", 500.0); addProperty("targetAmount", 6000.0); addProperty("createdOn", 1L)
        state.plans[get("id").asString] = this; state.owners[get("id").asString] = ""
    }

    /**
     * Every launch carries title "Plans", with the extras added after it in the same bundle.
     * setup() drives the activity through create, start and resume before returning it.
     */
    private inline fun <reified A : FragmentActivity> launch(vararg extras: Pair<String, Any?>): A =
        Robolectric.buildActivity(A::class.java, Intent(RuntimeEnvironment.getApplication(), A::class.java).putExtras(bundleOf("title" to "Plans", *extras)))
            .setup().get()

    /**
     * Throws ClassCastException if the fragment at host is not a NavHostFragment.
     */
    private fun FragmentActivity.nav(host: Int): NavController =
        (supportFragmentManager.findFragmentById(host) as NavHostFragment).navController

    /**
     * Collects text depth-first in child order. EditTexts and Buttons are TextViews too, so their
     * text is included.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Clicks the first exact match in depth-first order; the !! throws when no view shows that
     * text.
     */
    private fun Activity.clickText(text: String) = find(window.decorView) { it is TextView && it.text.toString() == text }!!.performClick()

    /**
     * The view itself is checked before its children, and the first hit in any subtree ends the
     * search.
     */
    private fun find(view: View, match: (View) -> Boolean): View? = if (match(view)) view
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), match) } }

    /**
     * Active plans are on the first tab, inactive ones only on the second, and back from the list
     * finishes the activity.
     */
    @Test
    fun listShowsActivePlansAndInactiveOnTheOtherTab() {
        addPlan("Goa trip", true)
        addPlan("Old bike", false)
        val activity = launch<SavingPlanActivity>()
        // The activity's first fragment, then its first child, then that child's own fragments,
        // which the test expects to be the two tab pages. This is a lambda because the pages are
        // only there once loaded.
        val pages = { activity.supportFragmentManager.fragments.first().childFragmentManager.fragments.first().childFragmentManager.fragments }
        // startsWith lets a row whose text begins with the plan name count as a match.
        waitUntil { pages().size == 2 && texts(pages()[0].requireView()).any { it.startsWith("Goa trip") } }
        assertTrue(texts(pages()[1].requireView()).any { it.startsWith("Old bike") })
        assertTrue(texts(pages()[0].requireView()).none { it.startsWith("Old bike") })
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    /**
     * The create flow refuses Next until a goal is chosen and asks for a description when "Other"
     * is chosen. It then turns the chosen duration into a monthly installment and creates the plan
     * on the server.
     */
    @Test
    fun createFlowChecksTheGoalComputesTheMonthlyAmountAndCreatesThePlan() {
        val activity = launch<CreateSavingPlanActivity>()
        val nav = activity.nav(R.id.createSavingPlanNavigationFragment)
        waitUntil { nav.currentDestination?.id == R.id.savingCategoryTypeFragment && texts(activity.window.decorView).contains("Travel") }
        activity.findViewById<View>(R.id.btnNext).performClick()
        assertEquals("Select a goal", ShadowToast.getTextOfLatestToast())
        activity.clickText("Other")
        activity.findViewById<View>(R.id.btnNext).performClick()
        assertEquals("Enter what you are saving for", activity.findViewById<TextView>(R.id.tvSavingCategoryHint).text.toString())
        activity.clickText("Travel")
        activity.findViewById<View>(R.id.btnNext).performClick()
        waitUntil { nav.currentDestination?.id == R.id.savingAmountFragment }
        // On the amount screen "Other" is chosen first. Year index 5 hides the month spinner and
        // index 2 shows it again, and that wait is needed before "6 months" can be tapped.
        activity.clickText("Other")
        val years = activity.findViewById<android.widget.Spinner>(R.id.yearsSpinner)
        years.setSelection(5)
        waitUntil { activity.findViewById<View>(R.id.monthsSpinner).visibility == View.GONE }
        years.setSelection(2)
        waitUntil { activity.findViewById<View>(R.id.monthsSpinner).visibility == View.VISIBLE }
        activity.clickText("6 months")
        waitUntil { activity.findViewById<TextView>(R.id.tvInstallment).text.isNotEmpty() }
        // With six months chosen, the installment is 10000 a month. The plan is saved with
        // siAmount 10000 and durationInDays 180, which is six 30-day months.
        assertEquals("Save ₹10000 every month", activity.findViewById<TextView>(R.id.tvInstallment).text.toString())
        activity.findViewById<View>(R.id.btnNext).performClick()
        waitUntil { state.plans.values.any { it.get("neoSavingPlanName").asString == "Saving for Travel" } }
        // No plan was seeded, so the only plan in the state is the one this flow created.
        val plan = state.plans.values.first()
        assertEquals(180, plan.get("durationInDays").asInt)
        assertEquals(10000, plan.get("siAmount").asInt)

        // The saving path, then the instrument: the ICICI one without a linked account asks for the bank account.
        waitUntil { nav.currentDestination?.id == R.id.selectSavingPathFragment && texts(activity.window.decorView).contains("Safety") }
        activity.findViewById<View>(R.id.card_safety).performClick()
        // The second path screen is ready once it shows a radio button; the first one found is
        // chosen.
        waitUntil { nav.currentDestination?.id == R.id.fragmentSelectSavingPath2 && find(activity.window.decorView) { it is RadioButton } != null }
        (find(activity.window.decorView) { it is RadioButton } as RadioButton).performClick()
        activity.findViewById<View>(R.id.button_continue).performClick()
        // The bank-account sheet is awaited through its yes button, which then starts
        // BankAccountValidationActivity for a result.
        waitUntil { latestSheet()?.findViewById<View>(R.id.btnYes) != null }
        latestSheet()!!.findViewById<View>(R.id.btnYes).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BankAccountValidationActivity::class.java.name, started.intent.component?.className)
    }

    /**
     * Reads the most recently shown dialog again on every call.
     */
    private fun latestSheet() = org.robolectric.shadows.ShadowDialog.getLatestDialog()

    /**
     * A plan without schemeInfo gives a toast. A plan on the LIQUID scheme shows the MF returns
     * calculator, where 1000 a month at year index 2 is expected to give savings of 24,000 (24
     * payments of 1000), returns of 1,831 and an average of 7.0%.
     */
    @Test
    fun schemeDetailsComputeSipReturnsFromAmountMonthsAndRate() {
        // add() on the returned object puts schemeInfo into the plan the server already holds.
        addPlan("Bike", true).add("schemeInfo", JsonObject().apply { addProperty("schemeId", "LIQUID") })
        addPlan("New", false)
        val activity = launch<SavingPlanActivity>()
        val nav = activity.nav(R.id.savingPlanNavigationFragment)
        // "New" is the id addPlan derived for the plan that has no scheme.
        nav.navigate(R.id.fragmentSavingPlanDetails2, bundleOf("key_plan_id" to "New"))
        waitUntil { ShadowToast.getTextOfLatestToast() == "The plan has no scheme yet" }
        nav.navigate(R.id.fragmentSavingPlanDetails2, bundleOf("key_plan_id" to "Bike"))
        waitUntil { activity.findViewById<TextView>(R.id.tvPlanName).text == "Liquid mutual fund" }
        assertEquals("MF", activity.findViewById<TextView>(R.id.textViewRdMf).text)
        assertEquals("Returns calculator", activity.findViewById<TextView>(R.id.textViewReturnsCalculatorLabel).text)
        activity.findViewById<TextView>(R.id.editTextMonthlyAmount).text = "1000"
        activity.findViewById<android.widget.Spinner>(R.id.spinnerYear).setSelection(2)
        waitUntil { activity.findViewById<TextView>(R.id.textViewSavings).text == "₹24,000" }
        assertEquals("₹1,831", activity.findViewById<TextView>(R.id.textViewReturns).text)
        assertEquals("7.0%", activity.findViewById<TextView>(R.id.textViewAvgReturnValue).text)
    }

    /**
     * Launching with planId and the "saving_plan_details" redirection lands straight on the plan
     * details. The balance of 500 shows as progress and the target of 6000 as "Need to save
     * 6,000".
     */
    @Test
    fun listRoutesToThePlanDetailsWhichShowBalanceAndRefreshTransactions() {
        addPlan("Goa trip", true).addProperty("status", "ACTIVE")
        val activity = launch<SavingPlanActivity>("planId" to "Goatrip", "redirection" to "saving_plan_details")
        val nav = activity.nav(R.id.savingPlanNavigationFragment)
        waitUntil { nav.currentDestination?.id == R.id.savingPlanDetailsFragment && activity.findViewById<TextView>(R.id.tvTitle)?.text == "Goa trip" }
        assertEquals("500", activity.findViewById<TextView>(R.id.tvProgressAmount).text.trim())
        assertEquals("Need to save 6,000", activity.findViewById<TextView>(R.id.tvSubTitle).text)
        val transactions = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvTransactions)
        // The plan has no transactions yet. One is then put under "Goatrip", so the refresh has
        // something new to load.
        assertEquals(0, transactions.adapter!!.itemCount)
        state.transactions["Goatrip"] = mutableListOf(JsonObject().apply { addProperty("amount", 250.0); addProperty("description", "Added") })
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.transactionRefreshLayout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil { transactions.adapter!!.itemCount == 1 }
        // The plan head opens the scheme details. Back then returns to the plan details and leaves
        // the activity running.
        activity.findViewById<View>(R.id.layoutPlanHead).performClick()
        waitUntil { activity.findViewById<View>(R.id.spinnerYear) != null }
        assertEquals(R.id.fragmentSavingPlanDetails2, nav.currentDestination?.id)
        activity.onBackPressed()
        assertEquals(R.id.savingPlanDetailsFragment, nav.currentDestination?.id)
        assertTrue(!activity.isFinishing)
    }

    /**
     * Plans made on the server show their type, their progress against the target, and the exit
     * load. The first deposit screen is expected to fill in the signed-in user's details.
     */
    @Test
    fun plansMadeOnTheServerShowTheirTypeTargetExitLoadAndTheUsersDetails() {
        // Token "t" is registered as a session on the server and stored as the app's token, so the
        // repository calls below run as that session.
        OnboardingRoutes.state(rule.server).sessions["t"] = "9876543210"
        app.sharedPrefSource.putString(SharedPrefSource.KEY_TOKEN, "t")
        // A goal and a piggy bank put on the liquid fund, as the create flow makes them, then paid into.
        val repo = SavingPlanRepository(app.serviceProvider)
        // Each pair is a plan and the amount paid into it: a goal of 12000 over six months paid
        // 3000, and an OPEN_ENDED plan paid 500. Each plan is created, put on the LIQUID scheme
        // and given an order for its amount, and that order is then marked paid with a POST.
        listOf(PlanDetails().apply { name = "Goa"; amount = 12000; months = "6" } to "3000", PlanDetails().apply { name = "Coins"; type = "OPEN_ENDED" } to "500")
            .forEach { (details, amount) ->
                val id = repo.create(details).id
                repo.setScheme(id, "LIQUID", "nsp-liquid")
                val order = MutualFundRepository(app.serviceProvider).createOrder(id, "I", amount, "").orderNumber
                app.serviceProvider.call<JsonObject>("POST", "mutual-funds/orders/$order/pay", null, JsonObject::class.java)
            }
        // The server is expected to type the goal as "Mutual Funds" and the open-ended plan as
        // "Piggy bank".
        assertEquals(listOf("Mutual Funds", "Piggy bank"), listOf("Goa", "Coins").map { n -> state.plans.values.first { it.get("neoSavingPlanName").asString == n }.get("planType").asString })
        val activity = launch<SavingPlanActivity>()
        val nav = activity.nav(R.id.savingPlanNavigationFragment)
        // Pops back to the list while keeping it on the stack, clicks the first shown text
        // starting with the name, and waits for that plan's details. The isShown check skips
        // matching text in views that are not on screen.
        val open = { name: String ->
            nav.popBackStack(R.id.savingPlanListFragment, false)
            waitUntil { find(activity.window.decorView) { it is TextView && it.isShown && it.text.startsWith(name) } != null }
            find(activity.window.decorView) { it is TextView && it.isShown && it.text.startsWith(name) }!!.performClick()
            waitUntil { activity.findViewById<TextView>(R.id.tvTitle)?.text == name }
        }
        open("Goa")
        // 3000 paid against the 12000 target shows as "3,000" and "/ 12,000".
        assertEquals(listOf("3,000", "/ 12,000"), listOf(R.id.tvProgressAmount, R.id.tvPlanGoal).map { activity.findViewById<TextView>(it).text.trim() })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pbSaveProgress).visibility)
        activity.findViewById<View>(R.id.layoutPlanHead).performClick()
        waitUntil { activity.findViewById<TextView>(R.id.textViewExitLoadValue)?.text == "0.7%" }
        assertEquals("Charged on money withdrawn within 7 days of saving it", activity.findViewById<TextView>(R.id.textViewExitLoadDesc).text)
        open("Coins")
        assertEquals("Just save without any goal in mind", activity.findViewById<TextView>(R.id.tvSubTitle).text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pbSaveProgress).visibility)
        // The first save asks for the user's own details.
        nav.navigate(R.id.initialDepositMutualFundsFragment, bundleOf("schemeInfo" to SchemeInfo(false, listOf(), true, 100, 100, 100, "m1", 1, "LIQUID", "Liquid", 1, 0, 7, "")))
        val vm = ViewModelProvider(activity).get(SavingPlanViewModel::class.java)
        waitUntil { vm.personalDetails().getFullName() == "Asha Verma" }
        assertEquals(listOf("asha.verma@example.com", "9876543210"), listOf(vm.personalDetails().getEmail(), vm.personalDetails().getMobile()))
    }

    /**
     * The plan interests page loads its expected address with JavaScript enabled. On the creation
     * failure screen, a click on the title finishes the activity.
     */
    @Test
    fun planInterestsPageLoadsItsUrlAndTheFailureScreenCloses() {
        val activity = launch<CreateSavingPlanActivity>()
        val nav = activity.nav(R.id.createSavingPlanNavigationFragment)
        waitUntil { nav.currentDestination?.id == R.id.savingCategoryTypeFragment }
        nav.navigate(R.id.planInterestsFragment)
        waitUntil { activity.findViewById<View>(R.id.meltabexWebView) != null }
        val web = activity.findViewById<android.webkit.WebView>(R.id.meltabexWebView)
        assertEquals("https://app.example/plan-interests-neo.html", shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
        nav.navigate(R.id.savingPlanCreationFailureFragment)
        waitUntil { activity.findViewById<View>(R.id.tvTitle) != null }
        activity.findViewById<View>(R.id.tvTitle).performClick()
        assertTrue(activity.isFinishing)
    }

    /**
     * The RD page titles its toolbar with the scheme name, keeps the extra details hidden until
     * show more is tapped, and then offers "Hide details". The mutual fund page titles its toolbar
     * "DETAILS".
     */
    @Test
    fun rdAndMutualFundDetailPages() {
        val activity = launch<SavingPlanActivity>()
        val nav = activity.nav(R.id.savingPlanNavigationFragment)
        // addPlan also stores "Rd" on the server. Gson converts the returned JSON into the
        // NeoSavingPlanResponse passed as key_plan.
        val plan = com.google.gson.Gson().fromJson(addPlan("Rd", true), ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse::class.java)
        nav.navigate(R.id.rdDetailFragment, bundleOf("key_plan" to plan))
        waitUntil { activity.findViewById<View>(R.id.tvShowMore) != null }
        assertEquals("ICICI iWish Flexible RD", activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutMoreDetails).visibility)
        activity.findViewById<View>(R.id.tvShowMore).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutMoreDetails).visibility)
        assertEquals("Hide details", activity.findViewById<TextView>(R.id.tvShowMore).text)
        nav.navigate(R.id.mutualFundDetailFragment)
        waitUntil { activity.findViewById<View>(R.id.tvDetails) != null }
        assertEquals("DETAILS", activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title)
    }
}
