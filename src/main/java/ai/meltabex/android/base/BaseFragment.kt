package ai.meltabex.android.base

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.analytics.AnalyticsTracker
import ai.meltabex.android.analytics.EventTracker
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import org.json.JSONObject

/** The base of the native screens: navigation, analytics and a busy flag for requests. */
open class BaseFragment : Fragment() {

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
    fun navStore() = ViewModelProvider(requireActivity()).get(SavingPlanViewModel::class.java)

    fun app() = requireActivity().application as MeltabexNeobankApplication

    fun eventTracker(): EventTracker = app().tracker

    fun analyticsTracker() = eventTracker() as AnalyticsTracker

    // Issue 11.
    fun analytics(): Any = analyticsTracker()
    fun savingPlanTracker() = analyticsTracker()
    val navigator get() = Navigator(this)
    val eventLogger get() = analyticsTracker()
    val tracker get() = Tracker(this)

    class Tracker(private val fragment: BaseFragment) {
        val eventTracker get() = fragment.eventTracker()
        fun trackDocument(document: String) = eventTracker.trackEvent("MF - document ticked", JSONObject().put("document", document))
    }

    class Navigator(private val fragment: BaseFragment) {
        val eventTracker get() = fragment.eventTracker()
        fun navigate(directions: androidx.navigation.NavDirections) = fragment.navController.navigate(directions)
    }

    fun nudgeHandler() = NudgeHandler(analyticsTracker())

    /** Called when the session is ready and the screen may move on. */
    open fun onProceed() {}

    /** A nudge the user opened from a notification: tracked as opened. */
    class NudgeHandler(private val tracker: AnalyticsTracker) {
        fun handleNudge(nudge: JSONObject) = tracker.trackEvent("Nudge Opened", nudge)
    }
}
