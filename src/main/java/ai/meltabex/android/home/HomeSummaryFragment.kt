/*
 * Drives the home summary screen, which shares an activity-scoped HomeViewModel with the other
 * home tabs. It observes the view model's LiveData streams through observer classes and keeps the
 * `nudges` list of rows that SummaryAdapter renders. Smart tips, CTA nudges and the wellness score
 * are merged into that list before each adapter update. Deep links come from the view model, the
 * navigation arguments or the application's currentScreen. On resume they are resolved through
 * navigateToRoute, which maps route strings to nav actions, activities, tab selections through
 * selectTabEvent, or view-model requests. onCreate must assign the view model before the view
 * callbacks and onResume use it.
 */
package ai.meltabex.android.home

import ai.meltabex.android.R
import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.data.creditoption.Credit
import ai.meltabex.android.data.creditoption.CreditOptionResponse
import ai.meltabex.android.rewards.RewardsActivity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import ai.meltabex.android.base.BaseFragment
import app.core.main.credit.CreditDetailsDialog
import app.core.main.data.model.NudgeResponse
import app.core.main.data.model.SmartTip
import app.core.main.home.BalanceObserver
import app.core.main.home.BottomSheetCallback
import app.core.main.home.CreditCardObserver
import app.core.main.home.CreditOptionObserver
import app.core.main.home.ErrorObserver
import app.core.main.home.NudgeItem
import app.core.main.home.NudgeListObserver
import app.core.main.home.PermissionObserver
import app.core.main.home.ProfileObserver
import app.core.main.home.RecommendationObserver
import app.core.main.home.SavingPlanObserver
import app.core.main.home.SmartTipObserver
import app.core.main.home.SmsAnalysisObserver
import app.core.main.home.StateObserver
import app.core.main.home.SummaryAdapter
import app.core.main.home.SummaryNavDirections
import app.core.main.home.TipListObserver
import app.core.main.home.TransactionObserver
import app.core.main.home.UpdateObserver
import app.core.main.home.WellnessObserver
import app.core.main.shared.plans.NudgeBottomSheet
import app.core.main.sms.SmsReader
import ai.meltabex.android.util.ViewUtils

import com.freshchat.consumer.sdk.Freshchat

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Timer

import org.json.JSONObject

/**
 * Serves as the SummaryAdapter's listener, so taps and visibility events on summary rows land in
 * the overrides below.
 */
class HomeSummaryFragment : BaseFragment(), SummaryAdapter.SummaryListener {

    // region initialized vars
    lateinit var newHomeViewModel: HomeViewModel
    // endregion

    // region default vars
    var isRefreshing = false
    var hasLoadedNudges = false
    var isBlogLoaded = false
    var creditOption: CreditOptionResponse? = null
    /**
     * One-shot action run by onActivityResult when request code 6668 returns RESULT_OK, then set
     * back to null so it cannot run twice.
     */
    var pendingCallback: (() -> Unit)? = null
    /**
     * Maps a view id to the view found for it. It is created lazily in findCachedView and emptied
     * in onDestroyView.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Attached to rvBlogs in onViewCreated, with BlogClickListener as its item listener.
     */
    val blogAdapter: BlogPostsAdapter by lazy { BlogPostsAdapter() }
    /**
     * Holds the create-plan route that last triggered newHomeViewModel.createSavingPlan().
     */
    var pendingRoute = ""
    /**
     * Backing list of summary rows handed whole to summaryAdapter.updateItems. Tip rows and CTA
     * nudges are inserted at index 1, and wellness rows are appended at the end.
     */
    var nudges: MutableList<NudgeItem> = arrayListOf()
    /**
     * Reads `context` when first accessed, so the first use has to come after the fragment is
     * attached.
     */
    val summaryAdapter by lazy { SummaryAdapter(this, context) }
    // endregion

    fun reloadSummary() {
        newHomeViewModel.refreshSummary()
    }

    /**
     * Raises the recommendations flag before selecting tab index 1, so the tab is told what to
     * show when it is selected.
     */
    fun openRecommendationsTab() {
        newHomeViewModel.setShowRecommendations(true)
        newHomeViewModel.selectTabEvent().value = (1)
    }

    // region interface implementation
    override fun openBudgetTab(isKnowAbtEnable: Boolean) {
        // The static flag is set before the tab switch so the spending screen sees it when tab
        // index 2 is selected.
        HomeSpendingFragment.selectSpendingTab = true
        if (isKnowAbtEnable) {
            nudgeAnalytics().tracker.track("Budget check")
        }
        newHomeViewModel.selectTabEvent().value = (2)
    }

    override fun openDashboardTab() {
        newHomeViewModel.showSetBudget()
    }

    override fun startSavingPlanFlow() {
        // Reports the same "SP initiate" event twice: once as a JSON object through trackEvent and
        // once as a Bundle through logEvent, both tagged "home screen".
        val tracker = (activity?.application as MeltabexNeobankApplication).tracker
        val properties = JSONObject()
        properties.put("navigation", "home screen")
        tracker.trackEvent("SP initiate", properties)
        val bundle = Bundle()
        bundle.putString("navigation", "home screen")
        tracker.logEvent("SP initiate", bundle)
        // While a plan is still being created, only a toast is shown. Otherwise the bottom sheet
        // opens in the child fragment manager with a BottomSheetCallback back to this fragment.
        if (newHomeViewModel.isPlanCreationInProgress())
            ViewUtils.showToast(
                this,
                "Creation of your current plan is processing.\nYou can create new plan once it is complete."
            )
        else
            NudgeBottomSheet.Companion.show(childFragmentManager, BottomSheetCallback(this))
    }

    override fun onAccountClicked(
        accountNumber: String,
        balance: Double,
        bankName: String,
        bankImage: String,
        id: Long,
        accountType: String,
        isVerified: Boolean
    ) {
        // Only the exact string "Credit" counts as a credit card; every other account type is
        // reported as a savings account.
        if (accountType == "Credit")
            (activity?.application as MeltabexNeobankApplication).tracker.track("Credit card check")
        else
            (activity?.application as MeltabexNeobankApplication).tracker.track("Saving A/c check")
        // takeIf yields null unless the nav controller is still on navSummary, so a second tap
        // after leaving the screen does nothing. The balance is narrowed to Float for the action
        // argument.
        navController()
            .takeIf { it.currentDestination?.id == R.id.navSummary }
            ?.navigate(
                SummaryNavDirections.actionBalance(
                    accountNumber,
                    bankName,
                    bankImage,
                    id,
                    accountType,
                    balance.toFloat(),
                    isVerified
                )
            )
    }

    override fun onSmartTipClicked(smartTip: SmartTip) {
        // The tip is marked seen in the view model before the event is reported and the route
        // followed.
        newHomeViewModel.markTipSeen(smartTip.id)
        Log.d("cnrsc", "hi" + smartTip.deepLink)
        val route = smartTip.deepLink
        // The event carries the current local time formatted as "yyyy-MM-dd HH:mm:ss".
        eventTracker().trackSmartTip(
            smartTip.title,
            smartTip.deepLink,
            newHomeViewModel.userId(),
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().time),
            smartTip.category
        )
        // The tip amount is truncated and passed as createdAt, which the add-money routes send on
        // as savingAmount. For example, 499.9 becomes "499".
        navigateToRoute(
            route,
            smartTip.neoSavingPlanId,
            createdAt = smartTip.amount.toInt().toString()
        )
    }

    override fun onSmartTipShown(smartTip: SmartTip) {
        // Showing a tip marks it seen the same way as tapping it does.
        newHomeViewModel.markTipSeen(smartTip.id)
    }

    override fun onWellnessScoreClicked() {
        // The request value is set before the tab switch so tab index 1 can react to it once
        // selected.
        newHomeViewModel.wellnessScoreRequest().value = 1
        newHomeViewModel.selectTabEvent().value = (1)
    }

    override fun onNudgeAction(
        nudge: NudgeItem.CtaNudge,
        isOptional: Boolean,
        flowType: Int
    ) {
        // Order matters here: dismiss in the view model, report the action, follow the link only
        // for optional nudges, then drop the row from the adapter.
        newHomeViewModel.dismissNudge(nudge.nudgeId)
        nudgeAnalytics().trackNudgeAction(flowType, nudge)
        if (isOptional) {
            navigateToRoute(nudge.deepLink, nudge.neoSavingPlanId)
        }
        summaryAdapter.removeItem(nudge)
        // Gone from the rows the summary shows again on each update too.
        nudges.remove(nudge)
    }

    override fun openSavingPlansTab() {
        // Tab index 3 is also the target of "active_saving_plans" and "inactive_saving_plans".
        newHomeViewModel.selectTabEvent().value = (3)
    }
    // endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity rather than the fragment, so every fragment of that activity
        // receives the same instance and its state.
        newHomeViewModel = ViewModelProviders.of(requireActivity())[HomeViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_summary, container, false)
    }

    override fun onResume() {
        super.onResume()
        //Clear notification data whenever home screen is loaded
        Log.d("cnrl", "onResume")
        // Runs on every resume. With both SMS permissions it starts a sync; without them it may
        // open the no-permission screen.
        checkSmsPermission()

        // A launch from a notification is reported with the notification fields copied from the
        // navigation arguments; missing keys give null values.
        if (navArguments()?.getBoolean("is_from_notification") == true) {
            eventTracker().trackEvent(
                "New_Notification_Clicked",
                ViewUtils.toJson(
                    mapOf(
                        "id" to navArguments()?.getString("id"),
                        "channel" to navArguments()?.getString("channel"),
                        "title" to navArguments()?.getString("title"),
                        "content" to navArguments()?.getString("content"),
                        "ctaContent" to navArguments()?.getString("ctaContent"),
                        "androidTitle" to navArguments()?.getString("androidTitle"),
                        "androidContent" to navArguments()?.getString("androidContent"),
                        "androidCtaContent" to navArguments()?.getString("androidCtaContent"),
                        "deepLinking" to navArguments()?.getString("deepLinking"),
                        "smartTipType" to navArguments()?.getString("smartTipType")
                    )
                )
            )
        }

        // Defaults to 0.0 when the view model holds no pending amount, giving createdAt "0".
        var amount = 0.0
        val pendingAmount = newHomeViewModel.getDeepLinkAmount()
        if (pendingAmount != null) {
            amount = pendingAmount
        }
        // A deep link held in the view model takes precedence; navigation arguments and
        // currentScreen are then ignored on this resume.
        if (newHomeViewModel.getDeepLink() != null) {

            newHomeViewModel.getDeepLink()?.let {
                navigateToRoute(it, newHomeViewModel.getDeepLinkPlanId(), createdAt = amount.toInt().toString())
            }
        } else {
            // Navigation arguments carrying "deepLinking" come from a notification or an external
            // link.
            if (navArguments() != null && navArguments()?.containsKey("deepLinking") == true) {
                // The notification that delivered the link is cancelled by the id it was posted
                // with.
                if (navArguments()?.containsKey("NOTIFICATION_ID") == true) {
                    Log.d("cnrd", navArguments()!!.getInt("NOTIFICATION_ID").toString())
                    val notificationManager =
                        activity?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.cancel(navArguments()!!.getInt("NOTIFICATION_ID"))
                }
                val eventData = JSONObject()
                // Every argument is copied into eventData. It is used for notification analytics
                // and for the upi_save reminder payload.
                navArguments()?.let {
                    for (key in it.keySet()) {
                        Log.d("cnra", "key = " + key + " , value = " + it[key])
                        eventData.put(key, it[key])
                    }
                }
                // Notification analytics fire only when the arguments include a "channel" key.
                if (eventData.has("channel")) {
                    nudgeAnalytics().trackNotification(eventData)
                }
                // upi_save receives the whole eventData, because navigateToRoute parses its
                // "autoSaveReminder" string.
                if (navArguments()?.getString("deepLinking") == "upi_save") {
                    navigateToRoute(
                        navArguments()?.getString("deepLinking") ?: "dashboard",
                        navArguments()?.getString("neoSavingPlanId"),
                        eventData
                    )
                } else if (navArguments()?.getString("neoSavingPlanId") != null) {
                    navigateToRoute(
                        navArguments()?.getString("deepLinking") ?: "dashboard",
                        navArguments()?.getString("neoSavingPlanId")
                    )
                } else if (navArguments()?.getString("deepLinkSavingPlanId") != null) {
                    // savingAmount is read as an int and passed as createdAt. It is an empty
                    // string when the key is absent.
                    navigateToRoute(
                        navArguments()?.getString("deepLinking") ?: "dashboard",
                        navArguments()?.getString("deepLinkSavingPlanId"),
                        eventData,
                        if (eventData.has("savingAmount")) eventData.getInt("savingAmount").toString() else ""
                    )
                    Log.d("cnraa", navArguments()?.getDouble("savingAmount").toString())

                } else if (navArguments()?.getString("deepLinking") == "spend_categories") {
                    newHomeViewModel.selectTabEvent().value = (2)
                } else if (navArguments()?.getString("deepLinking") == "wellness_recipes") {
                    newHomeViewModel.selectTabEvent().value = (1)
                } else {
                    // For any other route, "wizeupLink" travels in the plan-id parameter;
                    // "wizeup_webview" uses that value as the web link.
                    navigateToRoute(
                        navArguments()?.getString("deepLinking") ?: "dashboard",
                        navArguments()?.getString("wizeupLink")
                    )
                }
            } else {
                // With no deep link from the view model or the arguments, a screen recorded on the
                // application object is opened once and then cleared.
                Log.d("cnrp", "2")
                (activity?.application as MeltabexNeobankApplication).currentScreen
                    ?.let {
                        Log.d("cnrp", "3")
                        navigateToRoute(it, null)
                    }
                (activity?.application as MeltabexNeobankApplication).currentScreen = null
            }
        }
        // All deep-link sources are cleared once handled, so the same link is not followed again
        // on the next resume.
        newHomeViewModel.setDeepLink(null)
        newHomeViewModel.setDeepLinkPlanId(null)
        newHomeViewModel.setDeepLinkAmount(null)
        activity?.intent?.removeExtra("deepLinking")
        navArguments()?.clear()

        // The assessment prompt is shown when no recommendations exist, and the blog list when
        // they do.
        setRecommendationsVisible(!newHomeViewModel.hasRecommendations())
    }


    /**
     * Adds the wellness score after its header only when the list has more than one row and no
     * score row yet. This keeps repeated updates from duplicating it. A null score adds nothing.
     */
    fun addWellnessScoreNudge() {
        if (nudges.size > 1 && !nudges.any { it is NudgeItem.WellnessScoreNudge }) {
            val score = newHomeViewModel.wellnessScoreItem()
            score?.let {
                nudges.add(NudgeItem.SectionHeader("WELLNESS SCORE"))
                nudges.add(it)
            }
        }
    }

    /**
     * A null route, a destination other than navSummary, or an unknown route string leaves the
     * screen unchanged. eventData defaults to an empty JSON object and createdAt to an empty
     * string.
     */
    fun navigateToRoute(
        route: String?,
        neoSavingPlanId: String?,
        eventData: JSONObject? = JSONObject(),
        createdAt: String? = ""
    ) {
        if (route != null) {
            val destination = navController().currentDestination
            if (destination != null && destination.id == R.id.navSummary) {
                when (route) {
                    "referral_history" -> navController().navigate(R.id.referralHistoryFragment2)
                    "rewards_wellness" -> RewardsActivity.start(
                        requireActivity(),
                        0
                    )
                    "rewards_spending" -> RewardsActivity.start(
                        requireActivity(),
                        1
                    )
                    "rewards_savings" -> RewardsActivity.start(
                        requireActivity(),
                        2
                    )
                    "transactions" ->
                        openBudgetTab(false)
                    "wizeup_webview" -> {
                        val intent = Intent(activity, WebviewActivity::class.java).apply {
                            putExtra("link", neoSavingPlanId)
                        }
                        startActivity(intent)
                    }
                    "upi_save" -> {
                        // The reminder arrives as a JSON string inside eventData. Its siAmount is
                        // parsed as a double and truncated, so "150.75" becomes "150".
                        val autoSaveReminder = JSONObject(eventData!!.getString("autoSaveReminder").toString())
                        navController().navigate(
                            SummaryNavDirections.actionViewDetails(
                                isNewPlan = false,
                                isFromHome = true,
                                savingAmount = autoSaveReminder.getString("siAmount").toDouble().toInt().toString(),
                                userVpa = autoSaveReminder.getString("userVPA").toString(),
                                neoSavingPlanId = autoSaveReminder.getString("neoSavingPlanId").toString(),
                                hideBackbtn = true,
                                autosavePlan = true,
                                banner = "",
                                reminderId = autoSaveReminder.getString("id").toString()
                            )
                        )
                    }
                    "create_saving_plan_screen" -> {
                        // The plan source is recorded before the flow starts, so the plan created
                        // from here is attributed to a nudge.
                        newHomeViewModel.setPlanSource("Nudge")
                        startSavingPlanFlow()
                    }
                    "active_saving_plans" -> openSavingPlansTab()
                    "collect_documents" -> navController().navigate(
                        SummaryNavDirections.actionViewDetails(
                            isNewPlan = false,
                            isFromHome = true,
                            isCollectDocs = true
                        )
                    )
                    "wellness_score" -> onWellnessScoreClicked()
                    "learn_and_grow" -> openRecommendationsTab()
                    "wellness_recipes" -> newHomeViewModel.selectTabEvent().value = (1)
                    "spend_categories" -> newHomeViewModel.selectTabEvent().value = (2)
                    "create_emergency_plan" -> {
                        // The route is recorded before the view model is asked to create the plan,
                        // so the plan kind stays known after the request.
                        pendingRoute = route
                        newHomeViewModel.createSavingPlan()
                    }
                    "create_custom_saving_plan" -> {
                        pendingRoute = route
                        newHomeViewModel.createSavingPlan()
                    }
                    "mf_add_money" -> navController().navigate(
                        SummaryNavDirections.actionViewDetails(
                            isNewPlan = false,
                            isFromHome = false,
                            orderId = neoSavingPlanId,
                            productType = route,
                            savingAmount = createdAt,
                            isAddMoney = true
                        )
                    )
                    "rd_add_money" -> navController().navigate(
                        SummaryNavDirections.actionViewDetails(
                            isNewPlan = false,
                            isFromHome = false,
                            orderId = neoSavingPlanId,
                            productType = route,
                            savingAmount = createdAt,
                            isRdScheduleAddMoney = true
                        )
                    )
                    "inactive_saving_plans" -> {
                        // The request flag is set before the tab opens so the plans tab can show
                        // inactive plans.
                        newHomeViewModel.inactivePlansRequest().value = true // to show inactive plans
                        openSavingPlansTab()
                    }
                    "invite_friends_screen" ->
                        navController().navigate(R.id.fragmentInviteFriends)
                    "pan_reminder" -> newHomeViewModel.showPanReminder()
                    "enter_pan" -> navController().navigate(
                        SummaryNavDirections.actionViewDetails(
                            isNewPlan = false,
                            isFromHome = true,
                            isEnterPan = true
                        )
                    )
                    "create_piggy_plan" -> {
                        pendingRoute = route
                        newHomeViewModel.createSavingPlan()
                    }
                    "saving_plan_details" ->
                        if (!neoSavingPlanId.isNullOrEmpty()) {
                            navController().navigate(
                                SummaryNavDirections.actionViewDetails(
                                    isNewPlan = false,
                                    isFromHome = true,
                                    orderId = neoSavingPlanId,
                                    productType = route
                                )
                            )
                        }
                    "kyc_status" -> navController().navigate(
                        SummaryNavDirections.actionViewDetails(
                            isNewPlan = false,
                            isFromHome = true,
                            isKycDetails = true
                        )
                    )
                    "bank_folio" -> navController().navigate(
                        SummaryNavDirections.actionViewDetails(
                            isNewPlan = false,
                            isFromHome = true,
                            isBankFolioDialog = true
                        )
                    )
                    "initial_deposit_mf" -> navController().navigate(
                        SummaryNavDirections.actionViewDetails(
                            isNewPlan = false,
                            isFromHome = true,
                            isInitialDepositDialog = true
                        )
                    )
                    "set_expense_budget" -> openDashboardTab()
                    "help" -> context?.let { Freshchat.showConversations(it) }
                    "faqs" -> context?.let { Freshchat.showFAQs(it) }
                    "security" -> navController().navigate(SummaryNavDirections.actionSecurity())
                    "privacy_policy" -> navController().navigate(SummaryNavDirections.actionPrivacy())
                    "terms_of_use" -> navController().navigate(SummaryNavDirections.actionTerms())
                    "personal_details" -> navController().navigate(SummaryNavDirections.actionPersonalDetails())
                    "credit_option_popup" -> {
                        // Observers left from an earlier popup request are removed before a new
                        // one is attached, so repeated links do not stack observers.
                        newHomeViewModel.loadCreditOptions()
                        newHomeViewModel.creditOptions().removeObservers(viewLifecycleOwner)
                        newHomeViewModel.creditOptions().observe(viewLifecycleOwner, CreditOptionObserver(this))
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The main layout starts visible; checkSmsPermission hides it when both SMS permissions
        // are granted.
        ViewUtils.setVisible(findCachedView(R.id.layoutMain), true)
        ViewUtils.setVisible(findCachedView(R.id.imageView91), false)
        (findCachedView(R.id.dashboardRefreshLayout) as SwipeRefreshLayout).setOnRefreshListener {
            checkSmsPermission()
        }
        // The view model is initialized before any of its streams are observed below.
        newHomeViewModel.initialize()
        ViewUtils.setVisible(findCachedView(R.id.layoutBlogs), newHomeViewModel.hasRecommendations())
        // The no-data notice starts visible and is hidden only when no SMS sync is running or
        // pending.
        ViewUtils.setVisible(
            findCachedView(R.id.noSmsData),
            true
        )

        if (newHomeViewModel.isSmsSyncRunning()) {
            // While a sync runs, the task fires immediately and then every 5000 ms on the Timer's
            // own thread, receiving the Timer itself.
            val t = Timer()
            /*Set the schedule function */
            t.scheduleAtFixedRate(SmsPollTask(this@HomeSummaryFragment, t), 0, 5000)

        } else {
            if (newHomeViewModel.isSmsSyncPending()) {
                // A pending sync gets a single retry after 15000 ms, posted to the Handler of the
                // current thread's looper.
                Handler().postDelayed(SmsRetryRunnable(this@HomeSummaryFragment), 15000)

            } else {
                ViewUtils.setVisible(
                    findCachedView(R.id.noSmsData),
                    false
                )
            }
        }
        // The greeting and balance rows are observed first, as the summary loads them: on a
        // return to the tab the held smart tips go in after the greeting and the cards into the
        // balance row.
        ViewUtils.observe(
            this,
            newHomeViewModel.profile(),
            ProfileObserver(this)
        )
        ViewUtils.observe(
            this,
            newHomeViewModel.balances(),
            BalanceObserver(this)
        )
        ViewUtils.observe(
            this,
            newHomeViewModel.smsAnalysisResult(),
            SmsAnalysisObserver(this)
        )
        // The tip observer receives the view model as well as the fragment.
        ViewUtils.observe(
            this,
            newHomeViewModel.tips(),
            TipListObserver(newHomeViewModel, this)
        )

        ViewUtils.observe(
            this,
            newHomeViewModel.savingPlans(),
            SavingPlanObserver(this)
        )

        ViewUtils.observe(
            this,
            newHomeViewModel.smartTips(),
            SmartTipObserver(this)
        )
        ViewUtils.observe(
            this,
            newHomeViewModel.creditCards(),
            CreditCardObserver(this)
        )

        ViewUtils.observe(
            this,
            newHomeViewModel.transactions(),
            TransactionObserver(this)
        )

        ViewUtils.observe(
            this,
            newHomeViewModel.permissionState(),
            PermissionObserver(this)
        )
        ViewUtils.observe(
            this,
            newHomeViewModel.errors(),
            ErrorObserver(this)
        )
        ViewUtils.observe(
            this,
            newHomeViewModel.loadingState(),
            StateObserver(this)
        )

        ViewUtils.observe(
            this,
            newHomeViewModel.recommendations(),
            RecommendationObserver(this)
        )

        (findCachedView(R.id.rvBlogs) as RecyclerView).adapter = blogAdapter
        // The click listener is set and blogs requested only after the adapter is attached to
        // rvBlogs.
        blogAdapter.itemClickListener = BlogClickListener(this)
        newHomeViewModel.loadBlogs()
        ViewUtils.observe(
            this,
            newHomeViewModel.wellness(),
            WellnessObserver(this)
        )
        (findCachedView(R.id.rvSummary) as RecyclerView).adapter = summaryAdapter
        // Hidden until updateSmartTips or showNudges fills the summary list.
        ViewUtils.hide(findCachedView(R.id.tvPoweredBy))
        b0.n.d.h.a().b(context)
        (findCachedView(R.id.tvPoweredBy) as LinearLayout).setOnClickListener {
            ViewUtils.showDialog(requireActivity(), R.layout.dialog_powered_by_info)
        }
        (findCachedView(R.id.btnGetPersonalizedRecommendations) as Button).setOnClickListener {
            // The personalized flag is set before tab index 1 is selected.
            newHomeViewModel.setPersonalizedRecommendations(true)
            newHomeViewModel.selectTabEvent().value = (1)
        }
        (findCachedView(R.id.btnTakeMeToDashboard) as Button).setOnClickListener {
            // The SMS analysis flag is set and the completion panel hidden, leaving the dashboard
            // in view.
            setSmsAnalysisFlag(true)
            ViewUtils.setVisible(findCachedView(R.id.layoutSmsAnalysisComplete), false)
        }
        (findCachedView(R.id.btnCheckPersonalizedRecommendation) as Button).setOnClickListener {
            newHomeViewModel.selectTabEvent().value = (1)
        }
        (findCachedView(R.id.btnCheckoutSavingPlan) as Button).setOnClickListener {
            newHomeViewModel.selectTabEvent().value = (3)
        }

        // The retry callback asks the view model to reload, passing true.
        summaryAdapter.onRetry = {
            newHomeViewModel.retry(true)
        }
        // Starts hidden; onResume then sets it from hasRecommendations().
        setRecommendationsVisible(false)
        ViewUtils.observe(
            this,
            newHomeViewModel.nudgeList(),
            NudgeListObserver(this)
        )

        // The update check is requested before its result stream is observed.
        newHomeViewModel.checkForUpdate()
        ViewUtils.observe(this, newHomeViewModel.updateInfo(), UpdateObserver(this))
    }

    /**
     * Both RECEIVE_SMS and READ_SMS must be granted. Then the reader is tracked when a tracking id
     * exists, the main layout is hidden, and a sync starts. Without them, the no-permission screen
     * opens only when no deep link is waiting in any of the three sources, and navigation errors
     * are caught and printed.
     */
    fun checkSmsPermission() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.RECEIVE_SMS
            ) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_SMS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            //Track sms reading here
            if (newHomeViewModel.smsTrackingId().isNotEmpty()) {
                SmsReader.track(requireContext(), newHomeViewModel.smsTrackingId())
            }
            ViewUtils.setVisible(findCachedView(R.id.layoutMain), false)
            newHomeViewModel.syncSms()
            newHomeViewModel.setSmsPermissionGranted(true)
        } else {
            try {
                if (newHomeViewModel.getDeepLink() == null
                    && navArguments()?.containsKey("deepLinking") != true
                    && (activity?.application as MeltabexNeobankApplication).currentScreen
                        .isNullOrEmpty()
                ) {
                    Log.d("cnrp", "6 here")
                    navController().navigate(R.id.fragmentNoSmsPermission)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Log.d("cnrpp", "no perm")
        }
    }

    /**
     * The assessment button and its layout share one visibility, and the blog list takes the
     * opposite one.
     */
    fun setRecommendationsVisible(isVisible: Boolean) {
        ViewUtils.setVisible(
            findCachedView(R.id.btnCheckPersonalizedRecommendation),
            isVisible
        )
        ViewUtils.setVisible(
            findCachedView(R.id.layout_assessment),
            isVisible
        )
        ViewUtils.setVisible(
            findCachedView(R.id.layoutBlogs),
            !isVisible
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The callback runs only when this request code returns RESULT_OK. Otherwise it stays set
        // for a later result.
        if (requestCode == 6668 && resultCode == Activity.RESULT_OK) {
            pendingCallback?.invoke()
            pendingCallback = null
        }
    }

    fun showTipDialog(tip: String) {
        // Uses the shared NoOpCallback instance, so invoking the callback has no effect.
        TipDialogs.show(
            NoOpCallback.instance,
            parentFragmentManager,
            "",
            tip
        )
    }

    override fun showCreditDetails(credit: Credit) {
        CreditDetailsDialog(credit).show(parentFragmentManager, "")
    }

    @SuppressLint("InflateParams")
    override fun showBalanceNotCalculatedDialog() {
        val view = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_balance_not_calculated, null, false)
        val builder = AlertDialog.Builder(requireContext())
        builder.setView(view)
        val dialog = builder.create()
        dialog.show()
        // The start button only dismisses the dialog through DismissClickListener.
        view.findViewById<Button>(R.id.btnStart)
            .setOnClickListener(DismissClickListener(dialog))
    }

    /**
     * A null list skips tip insertion and onSmartTipsLoaded, but the wellness row and the adapter
     * refresh still happen. Tips go in at index 1 only when the list is non-empty and has no tip
     * row yet. An empty tip list gives EmptyTipsNudge instead.
     */
    fun updateSmartTips(smartTipList: List<SmartTip>?) {
        if (smartTipList != null) {
            // The row keeps its own copy of the tips, so later changes to the incoming list do not
            // alter it.
            val localTips = arrayListOf<SmartTip>().also { it.addAll(smartTipList) }
            if (nudges.isNotEmpty()) {
                if (!nudges.any { it is NudgeItem.SmartTipsNudge } && !nudges.any { it is NudgeItem.EmptyTipsNudge })
                    if (smartTipList.isEmpty())
                        nudges.add(1, NudgeItem.EmptyTipsNudge())
                    else
                        nudges.add(1, NudgeItem.SmartTipsNudge(localTips))
            }

            newHomeViewModel.onSmartTipsLoaded()
        }
        addWellnessScoreNudge()
        summaryAdapter.updateItems(nudges)
        ViewUtils.show(findCachedView(R.id.tvPoweredBy))
    }

    fun showNudges(nudgeList: List<NudgeResponse>?) {
        // CTA nudges are added only when the list is non-empty and holds none yet. Each one is
        // inserted at index 1, which reverses their order: A, B, C are shown as C, B, A.
        if (nudgeList != null && nudges.size > 0) {
            if (!nudges.any { it is NudgeItem.CtaNudge }) {
                for (nudge in nudgeList) {
                    nudges.add(
                        1,
                        NudgeItem.CtaNudge(
                            nudge.id,
                            nudge.title,
                            nudge.description,
                            nudge.ctaText,
                            nudge.deepLink,
                            nudge.imageUrl,
                            nudge.neoSavingPlanId,
                            nudge.priority,
                            nudge.type,
                            nudge.backgroundColor,
                            nudge.textColor,
                            nudge.createdAt,
                            nudge.expiresAt,
                            nudge.isDismissible
                        )
                    )
                }
            }
        }
        // The adapter is refreshed even when nothing was inserted.
        summaryAdapter.updateItems(nudges)
        ViewUtils.show(findCachedView(R.id.tvPoweredBy))
    }

    /**
     * Only READ_SMS is checked here, and nothing happens when the fragment is detached.
     */
    fun readSmsIfPermitted() {
        val context = context
        if (context != null && ViewUtils.hasPermission(context, Manifest.permission.READ_SMS)) {
            newHomeViewModel.readSms()
        }
    }

    /**
     * Savings and balance rows are updated in place, yet every index is reported as changed,
     * including rows left untouched.
     */
    fun refreshNudgeItems(credit: Int, debit: Int) {
        summaryAdapter.items.forEachIndexed { index, nudgeItem ->
            when (nudgeItem) {
                is NudgeItem.SavingsNudge -> {
                    nudgeItem.updateAmount(credit)
                }
                is NudgeItem.BalanceNudge -> {
                    nudgeItem.credit = credit
                    nudgeItem.debit = debit
                }
                else -> {}
            }
            summaryAdapter.notifyItemChanged(index)
        }
    }

    override fun openPersonalizedTab() {
        newHomeViewModel.personalizedRequest().value = 1
        newHomeViewModel.selectTabEvent().value = (1)
    }

    /**
     * On a miss it looks up the current view and stores the result, even a null one. A stored null
     * counts as a miss on the next call, so the lookup repeats. Before onCreateView returns,
     * `view` is null and the result is null.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache === null)
            viewCache = hashMapOf()

        return viewCache!![id] ?: view?.findViewById<View>(id).also {
            viewCache!![id] = it
        }
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is emptied with the old view, so a recreated view never receives views from
        // the destroyed layout.
        clearViewCache()
    }

}
