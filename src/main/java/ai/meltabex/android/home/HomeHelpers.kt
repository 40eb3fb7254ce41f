/*
 * Shared helpers for the home screens, all working through the activity-scoped HomeViewModel or
 * plain callbacks. SmsPollTask and SmsRetryRunnable drive the SMS sync from timers and handlers:
 * the first polls progress until the sync stops or the fragment leaves, and the second restarts a
 * failed sync. TipDialogs shows a titled message from its arguments. Two RowAdapter subclasses
 * keep their click listeners as fields and reach them from the row binding through bindingAdapter.
 * BlogClickListener opens a post in the blog view, and NudgeAnalytics turns nudge and notification
 * events into tracker calls.
 */
package ai.meltabex.android.home

import ai.meltabex.android.R
import ai.meltabex.android.analytics.EventTracker
import ai.meltabex.android.data.model.Blog
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.core.main.home.NudgeItem
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask

/**
 * ViewModelProvider keyed on the activity returns the same HomeViewModel to every fragment of that
 * activity, so the SMS flags read here are the ones the screens set. requireActivity throws once
 * the fragment is detached, which is why the callers below test isAdded first.
 */
private fun Fragment.homeViewModel() = ViewModelProvider(requireActivity()).get(HomeViewModel::class.java)

/** Asks the server how far it got with the SMS, until the sync is over or the screen is gone. */
class SmsPollTask(private val fragment: Fragment, private val timer: Timer) : TimerTask() {
    override fun run() {
        // TimerTask.run executes on the Timer's own thread. Posting to the main looper keeps the
        // fragment checks and the view model's flag reads on the thread where those flags are
        // written.
        Handler(Looper.getMainLooper()).post {
            // Cancelling the Timer stops every task scheduled on it, so polling ends for good once
            // the fragment is gone or smsSyncing has been cleared.
            if (!fragment.isAdded || !fragment.homeViewModel().isSmsSyncRunning()) timer.cancel()
            else fragment.homeViewModel().fetchSmsUpdates()
        }
    }
}

/** Retries an SMS sync that failed. */
class SmsRetryRunnable(private val fragment: Fragment) : Runnable {
    override fun run() {
        // syncSms assigns LiveData values directly, so this must run on the main thread, for
        // example through a main-looper Handler. Nothing is retried unless the last sync failed
        // and left smsSyncPending set.
        if (fragment.isAdded && fragment.homeViewModel().isSmsSyncPending()) fragment.homeViewModel().syncSms()
    }
}

/** A tip in a dialog; OK runs the callback. */
class TipDialogs : DialogFragment() {
    /**
     * The callback is held only in the field and not in the arguments. A dialog the system
     * recreates therefore keeps its title and message, but OK only closes it.
     */
    private var callback: () -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(requireArguments().getString("title"))
        .setMessage(requireArguments().getString("message"))
        .setPositiveButton(android.R.string.ok) { _, _ -> callback() }
        .create()

    companion object {
        // Title and message travel in the arguments bundle so they survive recreation. The dialog
        // is always added under the tag "tip".
        fun show(callback: () -> Unit, fm: FragmentManager, title: String, message: String) =
            TipDialogs().also { it.callback = callback; it.arguments = bundleOf("title" to title, "message" to message) }.show(fm, "tip")
    }
}

/**
 * The listener is looked up through bindingAdapter when the row is tapped, not when it is bound. A
 * listener set after binding therefore still applies, and a null listener makes taps do nothing.
 */
class BlogPostsAdapter : RowAdapter<Blog>(bind = { blog ->
    bind(blog.title, null)
    itemView.setOnClickListener { (bindingAdapter as BlogPostsAdapter).itemClickListener?.invoke(blog) }
}) {
    var itemClickListener: ((Blog) -> Unit)? = null
}

/** Opens a blog post in the blog view. */
class BlogClickListener(private val fragment: Fragment) : (Blog) -> Unit {
    /**
     * The post's url goes to the blog view under "key_url". findNavController throws if the
     * fragment sits outside a navigation host.
     */
    override fun invoke(blog: Blog) =
        androidx.navigation.fragment.NavHostFragment.findNavController(fragment).navigate(R.id.fragmentBlogView, bundleOf("key_url" to blog.url))
}

/** The analytics of the summary's nudges. */
class NudgeAnalytics(val tracker: EventTracker) {
    /**
     * A flowType of 0 is logged as an action, and any other value as a dismissal. Both events
     * carry the nudge's id and deep link.
     */
    fun trackNudgeAction(flowType: Int, nudge: NudgeItem.CtaNudge) =
        tracker.trackEvent(if (flowType == 0) "Nudge Action" else "Nudge Dismissed", JSONObject().put("id", nudge.id).put("deepLink", nudge.deepLink))

    fun trackNotification(data: JSONObject) = tracker.trackEvent("Notification Opened", data)
}

/** The plans with an auto-save reminder: a tap opens the plan, "SAVE NOW" (tvDismiss) adds money. */
class ReminderListAdapter : RowAdapter<NeoSavingPlanResponse>(mutableListOf(), { plan ->
    bind(plan.neoSavingPlanName, plan.autoSaveReminderResponse?.amount?.let { "Due: $it" }, "SAVE NOW")
    val adapter = bindingAdapter as ReminderListAdapter
    /**
     * The position is read when the tap happens, so rows that moved after binding report their
     * current place. Row and button share the handler, and the view argument tells the listener
     * which one was tapped.
     */
    val click = { v: android.view.View -> adapter.itemClickListener(v, bindingAdapterPosition, plan) }
    itemView.setOnClickListener(click)
    action.setOnClickListener(click)
}) {
    // The default does nothing, so taps are ignored until a screen sets a listener.
    var itemClickListener: (android.view.View, Int, NeoSavingPlanResponse) -> Unit = { _, _, _ -> }
    var toggleListener: (Boolean) -> Unit = {}

    // Plans are appended to the rows already held and duplicates are kept. Replacing the list
    // means submitting a new one instead.
    fun addAll(plans: List<NeoSavingPlanResponse>) = submit(items + plans)
}
