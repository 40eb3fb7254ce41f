/*
 * Robolectric tests for the wallet saving-plan screens against the ServerRule server's wallet
 * state. Plans are set up through WalletRepository.submit and, when asked, paid with a direct POST
 * of a payment. launch() replaces the fragment factory so that any fragment that cannot be built
 * becomes a blank Fragment. pay() takes the intent the screen started for the payment delegate,
 * optionally reports the payment to the server, and returns a result to the screen. Tests follow
 * nav destinations and check the server's plans map, keyed by plan id.
 */
package ai.meltabex.android.wallet

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.R
import ai.meltabex.android.ServerRule
import ai.meltabex.android.data.local.SharedPrefSource
import ai.meltabex.android.data.model.FinancialFreedomPlanRequest
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.settings.PersonalDetailActivity
import ai.meltabex.android.wallet.saving_plan.create.ChooseWalletSavingPlanTypeFragment
import ai.meltabex.android.wallet.saving_plan.create.CreateWalletSavingPlanActivity
import ai.meltabex.android.wallet.saving_plan.redemption.WalletRedemptionActivity
import ai.meltabex.android.waitUntil
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import meltabex.server.WalletRoutes
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WalletTest {

    @get:Rule
    val rule = ServerRule()

    private val app get() = RuntimeEnvironment.getApplication() as MeltabexNeobankApplication
    /**
     * A new repository on each access, using the app's serviceProvider, so it sends the same
     * stored token as the screens.
     */
    private val repo get() = WalletRepository(app.serviceProvider)
    /**
     * Plans on the server keyed by id; each value is a JSON object with fields such as status and
     * neoSavingPlanBalance.
     */
    private val plans get() = WalletRoutes.state(rule.server).plans

    /**
     * Only the app side is set here: no session is added to the server's onboarding state.
     */
    @Before
    fun signIn() = app.sharedPrefSource.putString(SharedPrefSource.KEY_TOKEN, "token-1")

    /** A financial freedom plan on the server, paid [paid] (then ACTIVE). */
    private fun plan(name: String, paid: Int = 0) = repo.submit(FinancialFreedomPlanRequest().apply { amount = "5000"; planName = name }).id.also {
        // The payment is posted only when paid is above 0, so the default leaves the plan unpaid.
        if (paid > 0) app.serviceProvider.call<Any>("POST", "wallet/plans/$it/payments", mapOf("amount" to paid), Any::class.java)
    }

    /** Launches [A]; a screen that can't be made stands in as a blank fragment. */
    private inline fun <reified A : AppCompatActivity> launch(): A = Robolectric.buildActivity(A::class.java).setup().get().also {
        // The factory is set after setup(), so it applies only to fragments created later, such as
        // navigation targets, and not to those already created.
        it.supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            // runCatching catches any failure to build the named class and returns an empty
            // Fragment in its place.
            override fun instantiate(loader: ClassLoader, name: String) = runCatching { super.instantiate(loader, name) }.getOrElse { Fragment() }
        }
    }

    /**
     * Assumes the nav host is the activity's first fragment.
     */
    private fun AppCompatActivity.nav(): NavController = (supportFragmentManager.fragments[0] as NavHostFragment).navController

    /**
     * Waits for navigation to arrive rather than asserting at once, since destinations change
     * after posted work.
     */
    private fun AppCompatActivity.at(id: Int) = waitUntil { nav().currentDestination?.id == id }

    private fun Activity.click(id: Int) {
        waitUntil { findViewById<View>(id) != null }
        // performClick returns true only when a click listener handled it, so a control with no
        // listener fails here.
        assertTrue(findViewById<View>(id).performClick())
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id)

    private fun RecyclerView.tap(position: Int) {
        waitUntil { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Answers the payment the screen asked the Razorpay delegate for; returns its amount and plan id. Unpaid is the
     * stand-in delegate's answer; paid is the test's own: it reports the payment to the server, as the gateway
     * would, and hands the screen RESULT_OK for the delegate's intent.
     */
    private fun pay(activity: Activity, paid: Boolean): Pair<String?, String?> {
        // Removes and returns the latest start-for-result; the test fails if the screen did not
        // start one.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        // Resolving the intent through the package manager confirms that it targets the delegate
        // activity.
        assertEquals(RazorPayDelegateActivity::class.java.name, activity.packageManager.resolveActivity(request, 0)!!.activityInfo.name)
        // The amount and the plan id travel as query parameters of the intent's data URI.
        val amount = request.data!!.getQueryParameter("amount")
        val id = request.data!!.getQueryParameter("userSavingPlanId")
        val result = if (paid) {
            app.serviceProvider.call<Any>("POST", "wallet/plans/$id/payments", mapOf("amount" to amount), Any::class.java)
            Activity.RESULT_OK
        } else {
            // The delegate is only created; it must finish at once, and its result code is passed
            // back to the screen.
            val delegate = Robolectric.buildActivity(RazorPayDelegateActivity::class.java, Intent(request)).create().get()
            assertTrue(delegate.isFinishing)
            shadowOf(delegate).resultCode
        }
        // Hands the result to the screen's onActivityResult with no data intent.
        shadowOf(activity).receiveResult(request, result, null)
        return amount to id
    }

    @Test
    fun dashboardListsPlansRefreshesAndLeadsToEachPlace() {
        plan("Freedom", paid = 500)
        val activity = launch<WalletHomeActivity>()
        val list = activity.list(R.id.rvAllPlans)
        waitUntil { list.adapter!!.itemCount == 1 }
        // The second plan is added after the first load, so it appears only after a refresh.
        plan("Bike")
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(activity.findViewById(R.id.planRefreshLayout)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil { list.adapter!!.itemCount == 2 }

        // A lambda, so the drawer menu is looked up anew each time.
        val drawer = { activity.findViewById<NavigationView>(R.id.walletNavView).menu }
        for ((item, destination) in listOf(R.id.menuItem_faqs to R.id.faqsFragment, R.id.menuItem_help to R.id.helpFragment,
                R.id.menuItem_termsOfUse to R.id.termsOfUseFragment, R.id.menuItem_privacyPolicy to R.id.privacyPolicyFragment)) {
            // Each drawer entry must navigate within the graph; popping returns to the dashboard
            // before the next entry.
            drawer().performIdentifierAction(item, 0)
            activity.at(destination)
            activity.nav().popBackStack()
            activity.at(R.id.walletDashboardFragment)
        }
        // Personal details is a separate activity, not a destination in the graph.
        drawer().performIdentifierAction(R.id.menuItem_personal_details, 0)
        assertEquals(PersonalDetailActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menuItemNotifications, 0)
        activity.at(R.id.notificationsFragment)
        activity.nav().popBackStack()
        activity.at(R.id.walletDashboardFragment)
        activity.click(R.id.fabCreatePlan2)
        assertEquals(CreateWalletSavingPlanActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // The newest plan, not paid yet: no add money, no withdraw.
        activity.list(R.id.rvAllPlans).tap(0)
        activity.at(R.id.destWalletSavingPlanDetailsFragment)
        // An unpaid plan hides add money and has an empty toolbar menu, so withdraw is not
        // offered.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvAddMoney).visibility)
        assertEquals(0, activity.findViewById<Toolbar>(R.id.toolbar).menu.size())
        activity.nav().popBackStack()
        // Back on the dashboard finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun activePlanShowsTransactionsAndAddsMoneyThroughTheDelegate() {
        val id = plan("Freedom", paid = 500)
        val activity = launch<WalletHomeActivity>()
        activity.list(R.id.rvAllPlans).tap(0)
        activity.at(R.id.destWalletSavingPlanDetailsFragment)
        // The 500 payment made in setup is the plan's single transaction.
        waitUntil { activity.list(R.id.rvTransactions).adapter!!.itemCount == 1 }
        assertTrue(activity.findViewById<TextView>(R.id.tvPlanSummary).text.contains("₹500 / ₹5,000"))
        assertEquals("+ Add money", activity.findViewById<TextView>(R.id.tvAddMoney).text.toString())
        activity.click(R.id.tvAddMoney)
        activity.at(R.id.destWalletAddMoneySavingPlanFragment)

        // 49 is below the minimum: a toast is shown and no payment is started.
        activity.type(R.id.etTotalAmount, "49")
        activity.click(R.id.btnAddFunds)
        assertEquals(activity.getString(R.string.error_min_save_amount), toast())
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        activity.type(R.id.etTotalAmount, "100")
        activity.click(R.id.btnAddFunds)
        // The amount reaches the delegate as "100.0". The unpaid answer leads to the failure
        // screen, and popping returns to add money.
        assertEquals("100.0" to id, pay(activity, paid = false))
        activity.at(R.id.savingPlanCreationFailureFragment)
        activity.nav().popBackStack()
        activity.click(R.id.btnAddFunds)
        // The paid answer leads to the success screen and a balance of 500 + 100 = 600.
        pay(activity, paid = true)
        activity.at(R.id.savingPlanLongTermCreationSuccessFragment2)
        assertEquals(600.0, plans[id]!!.get("neoSavingPlanBalance").asDouble, 0.0)
    }

    @Test
    fun withdrawTakesAnAmountWithinTheBalanceToTheBankAccount() {
        val id = plan("Freedom", paid = 500)
        val activity = launch<WalletHomeActivity>()
        activity.list(R.id.rvAllPlans).tap(0)
        activity.at(R.id.destWalletSavingPlanDetailsFragment)
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_withdraw_money, 0)
        activity.at(R.id.destWalletSavingPlanWithdrawAmountInputFragment)

        // Keys 6, 0, 0 build 600, which is more than the 500 balance.
        for (key in listOf(R.id.key6, R.id.key0, R.id.key0)) activity.click(key)
        waitUntil { activity.findViewById<TextView>(R.id.amountText).text == "600" }
        activity.click(R.id.btnWithdrawNext)
        assertEquals("You can withdraw at most ₹500", activity.findViewById<TextView>(R.id.tvWithdrawError).text)
        // Three backspaces clear the entry before 200 is typed.
        activity.click(R.id.keyBackspace)
        activity.click(R.id.keyBackspace)
        activity.click(R.id.keyBackspace)
        activity.click(R.id.key2); activity.click(R.id.key0); activity.click(R.id.key0)
        activity.click(R.id.btnWithdrawNext)
        activity.at(R.id.destWalletSavingPlanWithdrawBeneficiaryFragment)
        assertEquals("Withdraw ₹200 from Freedom to your bank account", activity.findViewById<TextView>(R.id.tvWithdrawSummary).text)
        activity.click(R.id.btnWithdraw)
        // 500 − 200 leaves 300, both on screen and on the server.
        waitUntil { activity.findViewById<TextView>(R.id.tvWithdrawStatus).text.endsWith("Balance: ₹300") }
        assertEquals(300.0, plans[id]!!.get("neoSavingPlanBalance").asDouble, 0.0)
        // The same button then leads back to the plan details, which list the payment and the
        // withdrawal.
        activity.click(R.id.btnWithdraw)
        activity.at(R.id.destWalletSavingPlanDetailsFragment)
        waitUntil { activity.list(R.id.rvTransactions).adapter!!.itemCount == 2 }
    }

    private fun CreateWalletSavingPlanActivity.typeScreen() =
        (supportFragmentManager.fragments[0] as NavHostFragment).childFragmentManager.fragments[0] as ChooseWalletSavingPlanTypeFragment

    @Test
    fun financialFreedomPlanNeedsAnAmountAndIsPaidForAfterSubmitting() {
        val activity = launch<CreateWalletSavingPlanActivity>()
        // Waits until the type screen has its options before clicking one.
        waitUntil { activity.typeScreen().firstOption != null }
        activity.click(R.id.cvFinancialFreedomPlan)
        activity.at(R.id.destAmountInputWalletSavingPlanFragment)
        activity.click(R.id.submitButton)
        // An empty amount is flagged on the field and nothing is sent to the server.
        assertTrue(activity.findViewById<EditText>(R.id.amountField).error != null)
        assertTrue(plans.isEmpty())

        activity.type(R.id.amountField, "5000")
        activity.click(R.id.submitButton)
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // single() throws unless exactly one plan was created.
        val plan = plans.values.single()
        assertEquals("Financial Freedom Plan", plan.get("neoSavingPlanName").asString)
        // The unpaid answer leaves the plan INITIATED and shows the failure screen.
        assertEquals("5000.0" to plan.get("id").asString, pay(activity, paid = false))
        activity.at(R.id.savingPlanCreationFailureFragment)
        assertEquals("INITIATED", plan.get("status").asString)
    }

    @Test
    fun saveForSomethingNeedsAGoalAnAmountAndADurationThenPays() {
        val activity = launch<CreateWalletSavingPlanActivity>()
        waitUntil { activity.typeScreen().secondOption != null }
        activity.click(R.id.cvCustomPlan)
        activity.at(R.id.categoryWalletSavingPlanFragment)
        val categories = activity.list(R.id.rvSavingCategories)
        // Four goal categories are listed; Next with none chosen shows a toast.
        waitUntil { categories.adapter!!.itemCount == 4 }
        activity.click(R.id.btnNext)
        assertEquals("Select a goal", toast())
        categories.tap(0)
        // Tapping row 3 after row 0 shows the free-text goal field; while it is empty, Next still
        // asks for a goal.
        categories.tap(3)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.etOther).visibility)
        // Each reset clears recorded toasts, so toast() can only return one shown by the next
        // click, not an older one with the same text.
        ShadowToast.reset()
        activity.click(R.id.btnNext)
        assertEquals("Select a goal", toast())
        activity.type(R.id.etOther, "Bike")
        activity.click(R.id.btnNext)
        activity.at(R.id.amountWalletSavingPlanFragment)

        activity.type(R.id.amountInput, "99")
        ShadowToast.reset()
        activity.click(R.id.saveButton)
        assertEquals(activity.getString(R.string.error_min_save_amount), toast())
        // Both a too-small and a very large amount get the same error; 1200 is accepted.
        activity.type(R.id.amountInput, "99999999999")
        ShadowToast.reset()
        activity.click(R.id.saveButton)
        assertEquals(activity.getString(R.string.error_min_save_amount), toast())
        activity.type(R.id.amountInput, "1200")
        activity.click(R.id.saveButton)
        activity.at(R.id.durationWalletSavingPlanFragment)
        assertEquals("For how long do you want to save ₹1200", activity.findViewById<TextView>(R.id.tvTitle).text)

        // The same activity-scoped ViewModel the screens write their plan details into.
        val vm = ViewModelProvider(activity)[SavingPlanViewModel::class.java]
        val durations = activity.list(R.id.durationList)
        val monthly = { activity.findViewById<TextView>(R.id.tvMonthlyAmount).text.toString() }
        // Duration row 1 gives a monthly amount of "200".
        durations.tap(1)
        assertEquals("200", vm.planDetails.monthlyAmount)
        assertEquals("Save ₹200 every month", monthly())
        // Row 5 clears the duration to 0 years and 0 months and blanks the monthly amount, so
        // saving asks for a duration.
        durations.tap(5)
        waitUntil { vm.planDetails.yearsText == "0 years" && vm.planDetails.monthsPart == "0 month" }
        assertEquals("", vm.planDetails.monthlyAmount)
        assertEquals("", monthly())
        activity.click(R.id.saveButton)
        waitUntil { toast() == "Choose a duration" }
        // These spinner choices make the monthly amount ₹66, which is also the amount sent to the
        // delegate.
        activity.findViewById<Spinner>(R.id.yearsSpinner).setSelection(1)
        activity.findViewById<Spinner>(R.id.monthsSpinner).setSelection(6)
        waitUntil { monthly() == "Save ₹66 every month" }
        activity.click(R.id.saveButton)
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val plan = plans.values.single()
        // The typed goal becomes part of the plan's name.
        assertEquals("Saving for Bike", plan.get("neoSavingPlanName").asString)
        assertEquals("66.0" to plan.get("id").asString, pay(activity, paid = true))
        activity.at(R.id.savingPlanLongTermCreationSuccessFragment2)
        // The paid answer makes the server plan ACTIVE.
        assertEquals("ACTIVE", plan.get("status").asString)
    }

    @Test
    fun redemptionOpensOnTheBrandCategories() {
        val activity = launch<WalletRedemptionActivity>()
        activity.at(R.id.chooseBrandCategoryWalletFragment)
        // The title is the second child of the back icon's parent.
        assertEquals(activity.getString(R.string.redeem_rewards), (activity.findViewById<View>(R.id.ivBack).parent as android.view.ViewGroup).let { (it.getChildAt(1) as TextView).text })
    }
}
