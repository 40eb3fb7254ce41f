/*
 * Robolectric tests of how a plan passes between screens of SavingPlanActivity's flow. Entry is
 * from the home Saves tab or from the list's create button. The flow runs through category choice,
 * saving path and instrument, then on into mutual fund onboarding or a recurring-deposit
 * activation. host builds the activity with a FragmentFactory that turns any fragment it fails to
 * create into an empty one, and returns the activity with its nav controller. Tests seed or read
 * plan data through the shared SavingPlanViewModel and work dialogs through ShadowDialog. They
 * answer started activities with shadowOf and check the server states held by ServerRule.
 */
package ai.meltabex.android.saving_plan

import ai.meltabex.android.R
import ai.meltabex.android.ServerRule
import ai.meltabex.android.data.neo_saving_plan.SavingCategory
import ai.meltabex.android.home.HomeActivity
import ai.meltabex.android.home.HomeSavingsFragment
import ai.meltabex.android.home.HomeViewModel
import ai.meltabex.android.home.app
import ai.meltabex.android.home.current
import ai.meltabex.android.home.launchHome
import ai.meltabex.android.home.signIn
import ai.meltabex.android.waitUntil
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import meltabex.server.BankValidationRoutes
import meltabex.server.MutualFundRoutes
import meltabex.server.SavingPlanRoutes
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PlanHandOnTest {
    @get:Rule
    val rule = ServerRule()

    /** SavingPlanActivity from [intent]; screens that can't be made stand in as empty fragments. */
    private fun host(intent: Intent): Pair<SavingPlanActivity, NavController> {
        // The controller is built first so the factory is on the fragment manager before setup
        // creates the nav host and its destinations.
        val controller = Robolectric.buildActivity(SavingPlanActivity::class.java, intent)
        controller.get().supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            // Any exception from the default instantiate yields a bare Fragment, so navigation to
            // that destination still succeeds but shows an empty screen.
            override fun instantiate(loader: ClassLoader, name: String): Fragment = runCatching { super.instantiate(loader, name) }.getOrElse { Fragment() }
        }
        val activity = controller.setup().get()
        // The nav controller comes from the NavHostFragment that setup placed in the layout, so
        // host must run setup before this lookup.
        return activity to (activity.supportFragmentManager.findFragmentById(R.id.savingPlanNavigationFragment) as NavHostFragment).navController
    }

    @Test
    fun mutualFundInstrumentGoesFromThePlanReviewIntoOnboardingByTheAccountStage() {
        // MF onboarding has the user's KYC done: the folio is next.
        MutualFundRoutes.state(rule.server).accounts[""] = JsonObject().apply { addProperty("pan", "ABCDE1234F"); addProperty("kycStatus", "1") }
        val (activity, nav) = host(Intent(app, SavingPlanActivity::class.java).putExtras(bundleOf("title" to "Plans")))
        // Amount, plan type and category are put on the shared view model as earlier steps would,
        // before the investment list is opened.
        val vm = ViewModelProvider(activity).get(SavingPlanViewModel::class.java).apply {
            planDetails.amount = 12000
            planDetails.type = "OPEN_ENDED"
            savingCategory = Gson().fromJson("{\"id\":\"c1\",\"name\":\"Travel\"}", SavingCategory::class.java)
        }
        nav.navigate(R.id.investmentTypeListFragment, bundleOf())
        val list = { activity.findViewById<RecyclerView>(R.id.rvInvestmentList) }
        // The list must show exactly two instruments; the pick is then made by the row's name, not
        // its position.
        waitUntil { (list()?.childCount ?: 0) == 2 }
        (0 until 2).map { list().getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvName).text == "Liquid mutual fund" }.performClick()
        // Confirms the dialog the pick opens, then answers the activity it started with RESULT_OK
        // and an empty intent, as if the user completed it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnYes).performClick()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        val next = { activity.findViewById<View>(R.id.buttonNext) }
        // Next is pressed only once the plan review is the destination, Next is enabled and the
        // investment accounts have loaded.
        waitUntil { nav.currentDestination!!.id == R.id.planCreatedAndCalculatorFragment && next()?.isEnabled == true && vm.investmentAccounts().isNotEmpty() }
        next().performClick()
        // With KYC done, Next lands on the folio's personal-details step, and the view model holds
        // the PAN as account id and LIQUID as the instrument.
        assertEquals(R.id.folioScreenPersonalDetailsFragment, nav.currentDestination!!.id)
        assertEquals("ABCDE1234F", vm.accountId)
        assertEquals("LIQUID", vm.investmentDetail!!.id)
    }

    /** Picks [name] in the category dialog showing. */
    private fun pick(name: String) {
        // Waits for an AlertDialog whose list holds five categories, then clicks the row whose
        // text equals name; first throws if no row matches.
        waitUntil { (ShadowDialog.getLatestDialog() as? android.app.AlertDialog)?.listView?.adapter?.count == 5 }
        val dialog: ListView = (ShadowDialog.getLatestDialog() as android.app.AlertDialog).listView
        shadowOf(dialog).performItemClick((0 until dialog.adapter.count).first { dialog.adapter.getItem(it).toString() == name })
    }

    /** On the saving path screen of the create flow: the [card] path, then its instrument [scheme]. */
    private fun pickInstrument(activity: Activity, nav: NavController, card: Int, scheme: String) {
        val vm = ViewModelProvider(activity as SavingPlanActivity).get(SavingPlanViewModel::class.java)
        // The path screen counts as ready only when the category result carries data and the
        // growth card's title reads Growth, so the card click is not made before the screen has
        // loaded.
        waitUntil { nav.currentDestination!!.id == R.id.selectSavingPathFragment && vm.categoryResult().value?.data != null
            && activity.findViewById<TextView>(R.id.card_title_long_term)?.text == "Growth" }
        activity.findViewById<View>(card).performClick()
        // The radio button is looked up by its text anywhere under the decor view; the lambda
        // repeats the search on each call, so it sees views added after the click.
        val radio = { find(activity.window.decorView) { it is android.widget.RadioButton && it.text == scheme } }
        waitUntil { nav.currentDestination!!.id == R.id.fragmentSelectSavingPath2 && radio() != null }
        radio()!!.performClick()
        activity.findViewById<View>(R.id.button_continue).performClick()
    }

    /**
     * Pre-order, depth-first search: returns view itself if it matches, else the first match among
     * its children in order, and null for a leaf that fails.
     */
    private fun find(view: View, match: (View) -> Boolean): View? = if (match(view)) view
        else (view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), match) } }

    @Test
    fun categoryPickedOnTheSavesTabLeadsIntoCreatingAPlanOfIt() {
        rule.signIn()
        // The welcome flag is set before home is launched, so it is already in place when the
        // Saves tab opens.
        app.sharedPrefSource.putBoolean(HomeViewModel.KEY_SAVING_WELCOME_SEEN, true)
        val home: HomeActivity = launchHome().get()
        // Posting 3 to the tab event selects the tab; the wait confirms it is HomeSavingsFragment.
        home._homeViewModel.selectTabEvent().value = 3
        waitUntil { home.current is HomeSavingsFragment }
        home.current.requireView().findViewById<View>(R.id.btnSubmit).performClick()
        pick("Travel")

        // The intent home started is replayed into a new SavingPlanActivity through host, so it
        // carries whatever the pick put in it.
        val (activity, nav) = host(shadowOf(home).nextStartedActivity)
        waitUntil { nav.currentDestination!!.id == R.id.selectSavingPathFragment }
        // The category picked on home is on the new activity's view model, so it crossed over in
        // the intent.
        assertEquals("Travel", ViewModelProvider(activity).get(SavingPlanViewModel::class.java).savingCategory!!.name)
        // The mutual fund of the growth path: the plan review has it, so Next goes into MF onboarding (no MF account yet).
        pickInstrument(activity, nav, R.id.card_growth, "Liquid mutual fund")
        val next = { activity.findViewById<View>(R.id.buttonNext) }
        waitUntil { nav.currentDestination!!.id == R.id.planCreatedAndCalculatorFragment && next()?.isEnabled == true }
        // The test sets neither the ₹50,000 target nor the 1 year duration, so the review gets
        // both from the Travel category.
        assertEquals("₹50,000" to "1 year", activity.findViewById<TextView>(R.id.textViewTargetAmount).text.toString() to
            activity.findViewById<TextView>(R.id.textViewPlanDuration).text.toString())
        next().performClick()
        // Compare the first test: there KYC was done and Next went to the folio step; here it goes
        // to document collection.
        assertEquals(R.id.collectDocsFragment, nav.currentDestination!!.id)
        assertEquals("LIQUID", ViewModelProvider(activity).get(SavingPlanViewModel::class.java).investmentDetail!!.id)
    }

    @Test
    fun aCategoryPickedByTheListsButtonMakesThePlanFromItsTemplateOnTheIciciLeg() {
        rule.signIn()
        // Links a masked account to the signed-in number so the recurring deposit has an account
        // to select.
        BankValidationRoutes.state(rule.server).linked["9876543210"] = "XXXXXXXX4321"
        val (activity, nav) = host(Intent(app, SavingPlanActivity::class.java).putExtras(bundleOf("title" to "Plans")))
        activity.findViewById<View>(R.id.fabCreatePlan).performClick()
        pick("Education")
        pickInstrument(activity, nav, R.id.card_safety, "ICICI iWish Flexible RD")
        // Same handling as the mutual fund: confirm the dialog and answer the started activity
        // with RESULT_OK.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnYes).performClick()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        val vm = ViewModelProvider(activity).get(SavingPlanViewModel::class.java)
        // Waits for both the activation destination and a selected account before the deposit is
        // typed.
        waitUntil { nav.currentDestination!!.id == R.id.activateSavingPlanFragment && vm.selectedAccount() != null }
        activity.findViewById<android.widget.EditText>(R.id.etInitialAmount).setText("500")
        activity.findViewById<View>(R.id.btnNext).performClick()
        // The monthly amount is filled by the screen itself, so the wait keeps from reading it
        // empty.
        waitUntil { nav.currentDestination!!.id == R.id.autoSaveDateFragment && activity.findViewById<TextView>(R.id.etMonthlyAmount).text.isNotEmpty() }
        // Consent is ticked before Activate, which stays disabled without it.
        activity.findViewById<View>(R.id.cbConsent).performClick()
        activity.findViewById<View>(R.id.btnActivate).performClick()
        waitUntil { nav.currentDestination!!.id == R.id.savingPlanDetailsFragment }
        // Education's template: ₹2,00,000 over 3 years.
        val plan = SavingPlanRoutes.state(rule.server).plans.values.single()
        // Every field is read as a string, so numbers compare by their JSON text, such as 500.0
        // for the balance.
        assertEquals(listOf("200000", "3", "0", "500.0", "ACTIVE"), listOf("targetAmount", "tenureYears", "tenureMonths", "neoSavingPlanBalance", "status").map { plan.get(it).asString })
    }
}
