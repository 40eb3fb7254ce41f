package ai.meltabex.android.base

import ai.meltabex.android.R
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * The base of the OTP screens: the code typed (or read from the SMS that RetrieveSMSReceiver
 * relays) into etMobileOTP is spread over the six boxes etOTP1..etOTP6; tvResendOtp resends.
 */
abstract class BaseOtpFragment : BaseFragment() {

    private val smsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val code = intent.getStringExtra("SMS")?.let { Regex("\\b\\d{6}\\b").find(it)?.value } ?: return
            view?.findViewById<EditText>(R.id.etMobileOTP)?.setText(code)
        }
    }

    open fun contentType() = 0

    fun isInProgress() = busy

    open fun onBack() = goBack()

    open fun onResend() = performPrimaryAction()

    // The shape of the saving-plan OTP screens (back, resend = performPrimaryAction, loading state).
    val otpTextWatcher by lazy { createTextWatcher() }
    val isBackDisabled get() = busy
    open val screenType = 0
    val analyticsTracker get() = analyticsTracker()
    open fun goBack() { navigator.navigateUp() }
    open fun performPrimaryAction() = requestOtp()
    // The long-term plan's OTP screen (back, the watcher, resend = requestOtp, its step in the flow).
    open fun navigateBack() = goBack()
    fun otpWatcher() = otpTextWatcher
    open fun requestOtp() {}
    open fun getProgressStep() = 0
    fun setLoadingState(loading: Boolean) { busy = loading }
    fun showGenericError() = android.widget.Toast.makeText(requireContext(), "Something went wrong, please try again", android.widget.Toast.LENGTH_SHORT).show()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listOf(R.id.tvResendOtp, R.id.btnResendOTP).forEach { view.findViewById<View>(it)?.setOnClickListener { if (!isInProgress()) onResend() } }
    }

    override fun onStart() {
        super.onStart()
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(smsReceiver, IntentFilter(ACTION_SMS_RECEIVED))
    }

    override fun onStop() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(smsReceiver)
        super.onStop()
    }

    /** Spreads the digits of the watched field over the six boxes, the last box last. */
    fun createTextWatcher(): TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val boxes = listOf(R.id.etOTP1, R.id.etOTP2, R.id.etOTP3, R.id.etOTP4, R.id.etOTP5, R.id.etOTP6)
                .map { requireView().findViewById<TextView>(it) }
            val digits = s?.toString().orEmpty().filter { it.isDigit() }.take(boxes.size)
            boxes.forEachIndexed { i, box -> box.text = digits.getOrNull(i)?.toString() ?: "" }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    companion object {
        const val ACTION_SMS_RECEIVED = "ai.meltabex.android.data.sms_received"
    }
}
