/*
 * View, error, navigation and broadcast helpers for the money screens of saving plans. Most of the
 * visibility and enabled wrappers funnel into visibleOrGone and setEnabled, so they share the GONE
 * and half-opacity behaviour. sharedResults fetches the SavingPlanViewModel scoped to the hosting
 * activity, so every fragment of that activity gets the same instance. Errors are shown as an
 * alert with Retry, as a dialog fragment that carries its message in its arguments, or as a field
 * error.
 */
package ai.meltabex.android.util

import ai.meltabex.android.data.addon.ApiError
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider

// The view helpers of the add-money, auto-save, withdraw, close and edit screens.

fun <T> observe(owner: LifecycleOwner, data: LiveData<T>, onChanged: (T) -> Unit) = ViewUtils.observe(owner, data, onChanged)

/**
 * Observation goes through ViewUtils, which uses the view lifecycle once the fragment has a view.
 */
fun <T> Fragment.handleResource(data: LiveData<T>, onChanged: (T) -> Unit) = observe(data, onChanged)

fun setVisible(view: View, visible: Boolean) = view.visibleOrGone(visible)

fun View.showIf(visible: Boolean) = visibleOrGone(visible)

fun View.displayAsBlock(visible: Boolean) = visibleOrGone(visible)

fun View.displayAsFlex() = show()

fun View.enableIf(enabled: Boolean) = setEnabled(this, enabled)

fun View.setEnabledState(enabled: Boolean) = setEnabled(this, enabled)

fun View.setButtonEnabled(enabled: Boolean) = setEnabled(this, enabled)

fun View.setViewEnabled(enabled: Boolean) = setEnabled(this, enabled)

fun toggleEnabled(view: View, enabled: Boolean) = setEnabled(view, enabled)

/**
 * Focus moves to the field so its error popup appears at once.
 */
fun TextView.showError(message: String) { error = message; requestFocus() }

fun EditText.showErrorRes(@StringRes message: Int) = ViewUtils.showErrorRes(this, message)

fun showError(field: EditText, @StringRes message: Int) = field.showErrorRes(message)

fun Fragment.showMessage(message: String) = showToast(message)

fun Fragment.isOnDestination(id: Int) = isCurrentDestination(id)

fun Fragment.checkNavigable(id: Int) = isCurrentDestination(id)

/** "1st", "2nd", "3rd", "4th" … "11th" … "21st". */
fun formatNumber(n: Int) = n.toString() + when {
    // This is checked before the last digit, so 11, 12, 13 and 112 take th rather than st, nd or
    // rd; 22 gives 22nd.
    n % 100 in 11..13 -> "th"
    n % 10 == 1 -> "st"
    n % 10 == 2 -> "nd"
    n % 10 == 3 -> "rd"
    else -> "th"
}


/** The saving-plan state of the fragment's activity, where the results of money moves are handed on. */
fun Fragment.sharedResults() = ViewModelProvider(requireActivity()).get(SavingPlanViewModel::class.java)

/** Home's data is refreshed in the background once a payment went through. */
val Fragment.currentHomeActivity get() = sharedResults()

/** Receives the broadcast [action] (sent by other apps too) while the fragment exists. */
fun Fragment.registerEventForReceiver(action: String, onReceive: (Intent) -> Unit) {
    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = onReceive(intent)
    }
    // The application context is used both to register and to unregister, so the receiver does not
    // hold the fragment's context; both calls must use the same context.
    val context = requireContext().applicationContext
    // From API 33, a receiver registered at runtime must say whether it is exported; older
    // versions take no flag.
    if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(receiver, IntentFilter(action), Context.RECEIVER_EXPORTED)
    else context.registerReceiver(receiver, IntentFilter(action))
    // The receiver is unregistered on the fragment's own onDestroy, not the view's, so it lives as
    // long as the fragment instance.
    lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) = context.unregisterReceiver(receiver)
    })
}

/** Shows the request's error with a Retry that runs [retry]. */
fun Fragment.handleError(error: ApiError, retry: () -> Unit) {
    // Cancel only closes the dialog; retry runs on the positive button alone.
    AlertDialog.Builder(requireContext()).setMessage(error.message)
        .setPositiveButton("Retry") { _, _ -> retry() }
        .setNegativeButton(android.R.string.cancel, null)
        .show()
}

/**
 * The message goes into the arguments bundle so the dialog can rebuild its text when the fragment
 * is recreated.
 */
fun String.showAsErrorDialog(fragmentManager: FragmentManager) =
    ErrorDialog().apply { arguments = Bundle().apply { putString("message", this@showAsErrorDialog) } }.show(fragmentManager, "error")

class ErrorDialog : DialogFragment() {
    // requireArguments throws when there are no arguments, so this dialog has to be shown through
    // showAsErrorDialog.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setMessage(requireArguments().getString("message")).setPositiveButton(android.R.string.ok, null).create()
}
