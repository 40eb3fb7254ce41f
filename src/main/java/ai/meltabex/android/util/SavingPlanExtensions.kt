/*
 * Small view, keyboard, navigation, text and preference helpers for the saving-plan screens.
 * Enabling goes through setEnabled, which also dims a disabled view to half opacity, and several
 * wrappers here delegate to it. The navigation helpers take the NavController from the fragment's
 * NavHostFragment. PlanPreferences reads and writes two boolean flags in the shared app
 * preferences, and each write is applied asynchronously.
 */
package ai.meltabex.android.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment

/**
 * Alpha follows the enabled state so a disabled control looks faded: true gives 1, false gives
 * 0.5.
 */
fun setEnabled(view: View, enabled: Boolean) { view.isEnabled = enabled; view.alpha = if (enabled) 1f else 0.5f }

fun View.setActive(active: Boolean) = setEnabled(this, active)

@JvmName("toast")
fun showToast(fragment: Fragment, message: String) = fragment.showToast(message)

fun EditText.showKeyboard(show: Boolean) {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Showing first requests focus, because the input method shows the keyboard for the focused
    // view; hiding only needs the window token.
    if (show) { requestFocus(); imm.showSoftInput(this, 0) } else imm.hideSoftInputFromWindow(windowToken, 0)
}

fun Toolbar.getDrawableImage(id: Int) = ContextCompat.getDrawable(context, id)

/** Shows the view popping in, or hides it. */
fun View.animatePopInAndOut(show: Boolean) {
    // Scale is reset to 0 before animating so the view grows from nothing each time. When hiding,
    // GONE is set only after the shrink ends, so the animation can be seen.
    if (show) { visibility = View.VISIBLE; scaleX = 0f; scaleY = 0f; animate().scaleX(1f).scaleY(1f).start() }
    else animate().scaleX(0f).scaleY(0f).withEndAction { visibility = View.GONE }.start()
}

/** Pops back to [destinationId] when it is on the back stack (or is the current one); false when it is not there. */
fun Fragment.safePopBackStack(destinationId: Int): Boolean {
    val controller = NavHostFragment.findNavController(this)
    // When the destination is already current this returns true without popping. Otherwise
    // popBackStack with inclusive false keeps the destination on top and reports whether it was
    // found.
    return controller.currentDestination?.id == destinationId || controller.popBackStack(destinationId, false)
}

fun Activity.navControllerFor(id: Int): NavController = Navigation.findNavController(this, id)

/**
 * A null message falls back to a fixed generic text.
 */
@JvmName("errorToast")
fun showError(fragment: Fragment, message: String?) = fragment.showToast(message ?: "Something went wrong")

fun View.isViewVisible() = visibility == View.VISIBLE

/**
 * Only exactly 1 is singular; 0 and 2 both give the plural.
 */
fun yearsLabel(years: Int) = if (years == 1) "year" else "years"
fun Int.yearLabel() = yearsLabel(this)
fun Int.monthLabel() = if (this == 1) "month" else "months"

fun monthsLabel(months: Int) = if (months == 1) "month" else "months"

/**
 * Grouping follows the default locale, e.g. 1234567 gives ₹1,234,567 in an English locale.
 */
fun Int.toAmountText() = "₹" + String.format("%,d", this)

fun org.json.JSONObject.getStringOrDefault(key: String, default: String): String = optString(key, default)

fun Fragment.navController() = NavHostFragment.findNavController(this)

fun <T> Fragment.observeData(data: androidx.lifecycle.LiveData<T>, onChanged: (T) -> Unit) = observe(data, onChanged)

fun View?.showIf(show: Boolean) = visibleOrGone(show)

fun createBundle(vararg pairs: Pair<String, Any?>) = androidx.core.os.bundleOf(*pairs)


/**
 * The teens check comes first, so 11, 12, 13 and 111 take th, while 21 gives 21st and 102 gives
 * 102nd.
 */
fun Int.toOrdinal() = "$this" + if (this % 100 in 11..13) "th" else when (this % 10) { 1 -> "st"; 2 -> "nd"; 3 -> "rd"; else -> "th" }

fun Int.toColor(resources: android.content.res.Resources) = androidx.core.content.res.ResourcesCompat.getColor(resources, this, null)


/** The flags the plan screens keep between visits. */
class PlanPreferences(private val prefs: android.content.SharedPreferences) {
    // Both flags read false until they are first written.
    fun isPlanRefreshPending() = prefs.getBoolean("plan_refresh_pending", false)
    fun setPlanRefreshPending(value: Boolean) = prefs.edit().putBoolean("plan_refresh_pending", value).apply()
    fun isMilestoneCheckPending() = prefs.getBoolean("milestone_check_pending", false)
    fun setMilestoneCheckPending(value: Boolean) = prefs.edit().putBoolean("milestone_check_pending", value).apply()
}

/**
 * Each call wraps the shared AppPreferences store in a new PlanPreferences; the flags live in that
 * store, not in the wrapper.
 */
fun Fragment.appPreferences() = PlanPreferences(ai.meltabex.android.data.AppPreferences.preferences)

// The pending-plan tracker's text and visibility helpers.
fun String.fromHtml(): android.text.Spanned = androidx.core.text.HtmlCompat.fromHtml(this, androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY)

/**
 * INVISIBLE keeps the view's space in the layout, unlike GONE.
 */
fun View.showOrInVisible(show: Boolean) { visibility = if (show) View.VISIBLE else View.INVISIBLE }
