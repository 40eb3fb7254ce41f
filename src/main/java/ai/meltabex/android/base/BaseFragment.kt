package ai.meltabex.android.base

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.analytics.AnalyticsTracker
import ai.meltabex.android.analytics.EventTracker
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

    fun app() = requireActivity().application as MeltabexNeobankApplication

    fun eventTracker(): EventTracker = app().tracker

    fun analyticsTracker() = eventTracker() as AnalyticsTracker

    fun savingPlanTracker() = analyticsTracker()

    fun nudgeHandler() = NudgeHandler(analyticsTracker())

    /** Called when the session is ready and the screen may move on. */
    open fun onProceed() {}

    /** A nudge the user opened from a notification: tracked as opened. */
    class NudgeHandler(private val tracker: AnalyticsTracker) {
        fun handleNudge(nudge: JSONObject) = tracker.trackEvent("Nudge Opened", nudge)
    }
}
