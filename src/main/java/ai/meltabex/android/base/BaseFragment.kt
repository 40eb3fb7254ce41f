package ai.meltabex.android.base

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.analytics.AnalyticsTracker
import ai.meltabex.android.analytics.EventTracker
import ai.meltabex.android.home.NudgeAnalytics
import ai.meltabex.android.util.visibleOrGone
import android.os.Bundle
import android.view.View
import ai.meltabex.android.home.HomeActivity
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import org.json.JSONObject

/** The base of the native screens: navigation, analytics and a busy flag for requests. */
open class BaseFragment(layoutId: Int = 0) : Fragment(layoutId) {

    /** True while a request of this screen runs. */
    var busy = false

    fun isBusy() = busy

    /** Marks the screen busy and shows its progressBar, if it has one, while [loading]. */
    fun showLoading(loading: Boolean) {
        busy = loading
        view?.findViewById<android.view.View>(ai.meltabex.android.R.id.progressBar)?.visibility =
            if (loading) android.view.View.VISIBLE else android.view.View.GONE
    }

    fun navController(): NavController = NavHostFragment.findNavController(this)

    private var navControllerSet: NavController? = null

    /** The screen's NavController: the one set, else its nav host's. */
    var navController: NavController
        get() = navControllerSet ?: navController()
        set(value) { navControllerSet = value }

    /** The saving-plan state of the activity, where list screens keep what the create flow reads. */
    /** Shows or hides the home screen's bottom navigation, where the screen runs in HomeActivity. */
    fun showNavigation(visible: Boolean) { (activity as? HomeActivity)?.setNavigationVisible(visible) }

    fun navStore() = ViewModelProvider(requireActivity()).get(SavingPlanViewModel::class.java)
    /** Where the create flow keeps its request and step. */
    fun planStateOf() = navStore()

    fun app() = requireActivity().application as MeltabexNeobankApplication

    fun eventTracker(): EventTracker = app().tracker

    fun analyticsTracker() = eventTracker() as AnalyticsTracker

    fun savingPlanTracker() = analyticsTracker()

    // The mutual-fund screens.
    fun analytics(): Any = analyticsTracker()
    val navigator get() = Navigator(this)
    val eventLogger get() = analyticsTracker()
    val tracker get() = Tracker(this)

    class Tracker(private val fragment: BaseFragment) {
        val eventTracker get() = fragment.eventTracker()
        fun trackDocument(document: String) = eventTracker.trackEvent("MF - document ticked", JSONObject().put("document", document))
        fun trackEvent(name: String, plan: ai.meltabex.android.data.model.PlanDetailsModel, param1: String, param2: String) =
            eventTracker.trackEvent(name, JSONObject().put("scheme", plan.scheme.id).put(param1, param2))
    }

    class Navigator(private val fragment: BaseFragment) {
        val eventTracker get() = fragment.eventTracker()
        fun navigate(directions: androidx.navigation.NavDirections) = fragment.navController.navigate(directions)
        fun navigateUp() = fragment.navController.navigateUp()
        fun popBackStack() = fragment.navController.popBackStack()
    }

    fun nudgeHandler() = NudgeHandler(analyticsTracker())


    fun nudgeAnalytics() = NudgeAnalytics(eventTracker())

    fun session() = app().sharedPrefSource

    /** The screen's arguments, else (for a start destination) the activity's extras, taken over once. */
    fun navArguments(): Bundle? = arguments ?: activity?.intent?.extras?.also { arguments = it }

    /** The user has seen the SMS analysis banner. */
    fun setSmsAnalysisFlag(seen: Boolean) = session().putBoolean(KEY_SMS_ANALYSIS_SEEN, seen)

    fun isSmsAnalysisFlag() = session().getBoolean(KEY_SMS_ANALYSIS_SEEN)

    /** Hides the host's bottom bar (bottomNavigation) for a full screen page. */
    fun hidePriceInfoView(hide: Boolean) = activity?.findViewById<View>(ai.meltabex.android.R.id.bottomNavigation).visibleOrGone(!hide)

    /** Shows or hides the host's app bar (HomeActivity's toolbar). */
    fun setAppBarVisible(visible: Boolean) {
        (activity as? HomeActivity)?.toggleChrome(visible)
    }

    // A progress dialog with a message, and navigation by id.
    private var progress: android.app.Dialog? = null
    fun showDialog(message: String) { if (progress?.isShowing != true) progress = androidx.appcompat.app.AlertDialog.Builder(requireContext()).setMessage(message).setCancelable(false).show() }
    fun closeDialog() { progress?.dismiss(); progress = null }
    infix fun navigateTo(id: Int) = navController.navigate(id)

    /** Called when the session is ready and the screen may move on. */
    open fun onProceed() {}

    /** Screens that cache their views drop them here. */
    open fun clearFindViewByIdCache() {}

    companion object {
        const val KEY_SMS_ANALYSIS_SEEN = "sms_analysis_seen"
    }

    /** A nudge the user opened from a notification: tracked as opened. */
    class NudgeHandler(private val tracker: AnalyticsTracker) {
        fun handleNudge(nudge: JSONObject) = tracker.trackEvent("Nudge Opened", nudge)
    }
}
