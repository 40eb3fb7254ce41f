/*
 * A central place for the shared view, observing, dialog, keyboard and navigation helpers. Many
 * top-level extensions elsewhere route through ViewUtils.observe and through the visibility
 * extensions at the end of this file. Observing binds LiveData to a fragment's view lifecycle once
 * the view exists, and to the owner itself otherwise. Timed work is posted on the main looper; the
 * fragment forms check the screen's state before running it. The object also keeps thin aliases so
 * screens can call the same helpers under different names.
 */
package ai.meltabex.android.util

import ai.meltabex.android.R
import ai.meltabex.android.data.AppPreferences
import ai.meltabex.android.home.HomeActivity
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Lifecycle
import java.text.DecimalFormat
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.StringRes
import android.widget.Toast
import android.widget.EditText
import java.util.Date
import org.json.JSONObject
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment

/** The view, observe and navigation helpers the screens share. */
object ViewUtils {

    fun show(view: View?) = view.show()

    fun setVisible(view: View?, visible: Boolean) = view.visibleOrGone(visible)

    /**
     * viewLifecycleOwner stops updates when the view is destroyed and keeps observers from
     * doubling when the view is recreated. Before the view exists there is no view lifecycle, so
     * the fragment itself is used.
     */
    fun <T> observe(owner: LifecycleOwner, data: LiveData<T>, observer: Observer<in T>) =
        data.observe(if (owner is Fragment && owner.view != null) owner.viewLifecycleOwner else owner, observer)

    /**
     * The lambda is wrapped in an Observer so both forms share the lifecycle choice above.
     */
    fun <T> observe(owner: LifecycleOwner, data: LiveData<T>, onChanged: (T) -> Unit) =
        observe(owner, data, Observer<T> { onChanged(it) })

    fun isCurrentDestination(fragment: Fragment, id: Int) = fragment.isCurrentDestination(id)

    fun showError(fragment: Fragment, messageId: Int) = Toast.makeText(fragment.requireContext(), messageId, Toast.LENGTH_SHORT).show()
    fun showError(field: EditText, message: String) {
        // The error is set first and focus is requested after it, so the error popup appears.
        field.error = message
        field.requestFocus()
    }

    fun showErrorRes(field: EditText, @StringRes message: Int) = showError(field, field.context.getString(message))

    /** An alert with [message] and OK; [onDismiss] runs however it closes. */
    fun showAlertDialog(context: Context, message: String, onDismiss: () -> Unit) {
        // The dismiss listener runs for OK, for back and for an outside touch alike, so onDismiss
        // covers every way the alert closes.
        androidx.appcompat.app.AlertDialog.Builder(context).setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { onDismiss() }
            .show()
    }

    fun showAlertDialog(fragment: Fragment, message: String, onDismiss: () -> Unit) =
        showAlertDialog(fragment.requireContext(), message, onDismiss)

    fun showError(view: View, @StringRes id: Int) = view.showError(id)

    fun hideKeyboard(view: View) = view.hideKeyboard()

    fun showKeyboard(view: View, show: Boolean) {
        // Focus is requested in both cases, including when hiding, before the input method is
        // called.
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (show) imm.showSoftInput(view, 0) else imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun format(date: Date, pattern: String) = date.formatDate(pattern)

    fun hide(view: View?) = view.hide()

    /** 1 → "1st", 2 → "2nd", 11 → "11th", 23 → "23rd". */
    fun getDateSuffix(day: Int) = "$day" + if (day % 100 in 11..13) "th" else when (day % 10) { 1 -> "st"; 2 -> "nd"; 3 -> "rd"; else -> "th" }
    /**
     * This toast is long, while Fragment.showToast is short.
     */
    fun showToast(fragment: Fragment, message: String) = Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_LONG).show()

    /**
     * Null values are dropped, so their keys are left out of the JSON rather than set to null.
     */
    fun toJson(values: Map<String, String?>) = JSONObject(values.filterValues { it != null })

    /**
     * The dialog is cancelable, and the result from its buttons is ignored.
     */
    fun showDialog(activity: Activity, layoutId: Int) = activity.showDialog(layoutId, true) {}

    fun hasPermission(context: Context, permission: String) = context.hasPermission(permission)

    /**
     * INVISIBLE keeps the view's layout space.
     */
    fun setVisibleOrInvisible(view: View, visible: Boolean) { view.visibility = if (visible) View.VISIBLE else View.INVISIBLE }

    /**
     * The fragment is not used; the same AppPreferences object is returned for any fragment.
     */
    @Suppress("UNUSED_PARAMETER")
    fun preferences(fragment: Fragment) = AppPreferences
    fun showMessage(fragment: Fragment, message: String) = fragment.showToast(message)

    fun bundleOf(vararg pairs: Pair<String, Any?>) = androidx.core.os.bundleOf(*pairs)

    // The add-money amount screen.
    fun addBackCallback(dispatcher: androidx.activity.OnBackPressedDispatcher, owner: LifecycleOwner, onBack: () -> Unit) =
        dispatcher.addCallback(owner, object : androidx.activity.OnBackPressedCallback(true) { override fun handleOnBackPressed() = onBack() })
    fun setEnabled(view: View, enabled: Boolean) = ai.meltabex.android.util.setEnabled(view, enabled)
    fun showError(field: EditText, @StringRes message: Int) = showErrorRes(field, message)
    fun formatAmount(amount: Double) = ai.meltabex.android.util.formatAmount(amount)
    /**
     * True focuses the field and shows the keyboard; false hides it.
     */
    fun setFocus(field: EditText, focus: Boolean) = field.showKeyboard(focus)

    // The mutual-fund screens.
    fun setEnabledAlpha(view: View, enabled: Boolean) = setEnabled(view, enabled)
    fun setDrawable(view: android.widget.ImageView, id: Int) = view.setImageResource(id)
    fun setImage(view: android.widget.ImageView, id: Int) = view.setImageResource(id)
    fun setButtonEnabled(view: View, enabled: Boolean) = setEnabled(view, enabled)
    /**
     * The cast throws when the host activity is not a BaseActivity.
     */
    fun baseActivity(fragment: Fragment) = fragment.requireActivity() as ai.meltabex.android.base.BaseActivity
    /**
     * The block runs after the delay only if the fragment still has a view then.
     */
    fun startCountdown(fragment: Fragment, seconds: Int, block: () -> Unit) = fragment.delayed(seconds, block)

    // [block] runs on the screen's lifecycle event of that ordinal (3: ON_PAUSE, the user leaves it).
    fun onEvent(fragment: Fragment, event: Int, block: () -> Unit) = fragment.viewLifecycleOwner.lifecycle
        .addObserver(androidx.lifecycle.LifecycleEventObserver { _, e -> if (e.ordinal == event) block() })
}

fun <T> LifecycleOwner.observe(data: LiveData<T>, onChanged: (T) -> Unit) = ViewUtils.observe(this, data, onChanged)

/**
 * Returns false when the controller has no current destination yet.
 */
fun Fragment.isCurrentDestination(id: Int) = NavHostFragment.findNavController(this).currentDestination?.id == id

fun View?.show() { this?.visibility = View.VISIBLE }

fun View?.hide() { this?.visibility = View.GONE }

/**
 * Hidden means GONE, so the view takes no space.
 */
fun View?.visibleOrGone(visible: Boolean) = if (visible) show() else hide()

fun TextView.showError(@StringRes message: Int) {
    // Unlike the EditText helpers, this leaves focus where it is.
    error = context.getString(message)
}

/**
 * This uses the view's window token, so the view must be attached for the keyboard to close.
 */
fun View.hideKeyboard() =
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)

/** Runs [block] on the main thread after [seconds]. */
fun onDelayed(seconds: Number, block: () -> Unit) {
    // Seconds may be fractional: 1.5 becomes 1500 ms. The block is posted on the main looper, so
    // it runs on the UI thread whichever thread called.
    Handler(Looper.getMainLooper()).postDelayed(block, (seconds.toDouble() * 1000).toLong())
}

/** Shows [layoutId] as a dialog; its btnDialogPositive / btnDialogNegative report true / false. */
fun Context.showDialog(layoutId: Int, cancelable: Boolean = true, onCompleted: (Boolean) -> Unit): AlertDialog {
    // The layout is inflated with a null parent, so the layout params of its XML root are not
    // applied.
    val view = LayoutInflater.from(this).inflate(layoutId, null)
    val dialog = AlertDialog.Builder(this).setView(view).setCancelable(cancelable).create()
    // Each button dismisses first and then reports. A layout missing a button skips it through the
    // safe call, and closing by back or outside touch reports nothing.
    view.findViewById<View>(R.id.btnDialogPositive)?.setOnClickListener { dialog.dismiss(); onCompleted(true) }
    view.findViewById<View>(R.id.btnDialogNegative)?.setOnClickListener { dialog.dismiss(); onCompleted(false) }
    dialog.show()
    // The dialog is returned so the caller can dismiss it.
    return dialog
}

/** The window set-up every native screen makes: content resizes above the keyboard. */
fun setupActivity(activity: Activity) =
    activity.window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

fun printLog(message: String) {
    // Every message is logged at debug level under one tag.
    Log.d("Meltabex", message)
}

// Rewards and referral
val Fragment.pref get() = AppPreferences

var View.visible: Boolean
    get() = visibility == View.VISIBLE
    /**
     * Reading gives true only for VISIBLE, so an INVISIBLE view reads as false. Setting true shows
     * the view; setting false makes it GONE.
     */
    @JvmName("setShown") set(value) = visibleOrGone(value)

/**
 * This only toggles the enabled flag, without the dimming that setEnabled applies.
 */
fun View.enable(enabled: Boolean) { isEnabled = enabled }

/** Shows [text] with its HTML marks (the server's referral texts carry them). */
fun TextView.textView(text: String?) { this.text = HtmlCompat.fromHtml(text.orEmpty(), HtmlCompat.FROM_HTML_MODE_COMPACT) }

/**
 * Up to two decimals are kept and trailing zeros dropped: 1500 gives ₹1,500 and 12.5 gives ₹12.5.
 */
fun Number.toRupee(): String = "₹" + DecimalFormat("#,##0.##").format(this)

/**
 * The cast throws unless the fragment is hosted in HomeActivity.
 */
fun Fragment.hostActivity() = requireActivity() as HomeActivity

/** Runs [block] after [seconds] if this screen's view is still shown then. */
fun Fragment.startCountdown(seconds: Int, block: () -> Unit) {
    // The lifecycle is captured now, because reading viewLifecycleOwner throws once the view is
    // gone.
    val lifecycle = viewLifecycleOwner.lifecycle
    // At least STARTED means the view is still on screen; after a stop or destroy the block is
    // skipped.
    onDelayed(seconds) { if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) block() }
}

/** Shows the claim info dialog (request [requestCode]); its button runs [onResult]. */
@Suppress("UNUSED_PARAMETER")
fun Fragment.showDialogForResult(requestCode: Int, onResult: () -> Unit) {
    // The request code is not used; only OK runs onResult, so closing the dialog any other way
    // does nothing.
    AlertDialog.Builder(requireContext()).setMessage(R.string.claim_info).setPositiveButton(android.R.string.ok) { _, _ -> onResult() }.show()
}
