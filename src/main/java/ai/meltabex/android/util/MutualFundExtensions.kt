package ai.meltabex.android.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.activity.OnBackPressedCallback
import androidx.activity.OnBackPressedDispatcher
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager

fun OnBackPressedDispatcher.addBackCallback(owner: LifecycleOwner, onBack: () -> Unit) =
    addCallback(owner, object : OnBackPressedCallback(true) { override fun handleOnBackPressed() = onBack() })


fun EditText.showError(message: String) { error = message }

fun View.removeView() { (parent as? ViewGroup)?.removeView(this) }

/** Runs [block] after [seconds] while the screen still has its view. */
fun Fragment.delayed(seconds: Int, block: () -> Unit) = onDelayed(seconds) { if (view != null) block() }

/** Hands the app's broadcasts of [action] to [onReceive] while this screen lives. */
fun Fragment.observeBroadcast(action: String, onReceive: (Intent) -> Unit) {
    val receiver = object : BroadcastReceiver() { override fun onReceive(context: Context, intent: Intent) = onReceive(intent) }
    val manager = LocalBroadcastManager.getInstance(requireContext())
    manager.registerReceiver(receiver, IntentFilter(action))
    lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) = manager.unregisterReceiver(receiver)
    })
}

fun OnBackPressedDispatcher.addBackPressedCallback(owner: LifecycleOwner, onBack: () -> Unit) = addBackCallback(owner, onBack)

fun android.widget.ImageView.setImage(@androidx.annotation.DrawableRes id: Int) = setImageResource(id)

var View.enabled: Boolean
    get() = isEnabled
    set(value) = setEnabled(this, value)

fun <T> observeK(owner: LifecycleOwner, data: androidx.lifecycle.LiveData<T>, onChanged: (T) -> Unit) = ViewUtils.observe(owner, data, onChanged)

/** A yes/no question; [onYes] or [onNo] runs as the user answers. */
fun showDialog(title: String, message: String, onYes: () -> Unit, onNo: () -> Unit, yesText: String, noText: String, context: Context?) =
    ai.meltabex.android.saving_plan.dialog.ConfirmationDialog.show(title, message, onYes, onNo, context, yesText, noText)

// MF add money and auto-save.
/** Set when a payment page or UPI wait is left with the money on its way. */
val goNext = androidx.lifecycle.MutableLiveData<Boolean>()

fun <T> androidx.lifecycle.MutableLiveData<T?>.clearValue() { value = null }

/** Asks before leaving: [stayText] keeps the screen, [leaveText] runs [onLeave]. */
fun Fragment.showWarningMessageDialog(message: String, stayText: String, leaveText: String, onLeave: () -> Unit) {
    androidx.appcompat.app.AlertDialog.Builder(requireContext()).setMessage(message)
        .setNegativeButton(stayText, null).setPositiveButton(leaveText) { _, _ -> onLeave() }.show()
}
