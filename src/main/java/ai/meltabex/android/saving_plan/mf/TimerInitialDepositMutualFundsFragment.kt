/*
 * Shows the waiting screen while the user finishes a UPI payment for a mutual-fund initial
 * deposit, with a countdown timer started when the view is created. Payment results arrive by two
 * paths: a broadcast handled by handleTransactionResult, and the view model's transaction-result
 * live data handed to TransactionResultObserver. The broadcast path matches the result to the view
 * model's order number, then stops the timer and shows either the success or the failure panel.
 * Both panels close the hosting activity, and onDestroyView cancels the timer and turns back
 * navigation off again.
 */
package ai.meltabex.android.saving_plan.mf

import ai.meltabex.android.R
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.data.AppPreferences
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.util.delayed
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.observeBroadcast
import ai.meltabex.android.util.removeView
import ai.meltabex.android.util.setVisible
import ai.meltabex.android.util.show

import org.json.JSONException
import org.json.JSONObject

class TimerInitialDepositMutualFundsFragment: BaseFragment() {

    /**
     * Assigned only in onViewCreated, so onDestroyView and handleTransactionResult depend on a
     * view having been created first.
     */
    private lateinit var savingPlanViewModel: SavingPlanViewModel
    private var timerRunning: Boolean = false
    private var transactionProcessed = false
    private var resendEnabled: Boolean = false

    /**
     * The timer is built on first access, with 121,000 ms in total and a tick every 1,000 ms. The
     * same instance is reused each time the view is recreated.
     */
    private val countDownTimerDelegate = lazy{
        ExpiryCountDownTimer(this, 121_000, 1000L)
    }
    val countDownTimer: CountDownTimer by countDownTimerDelegate

    /**
     * This file sets resendEnabled and timerRunning only through these setters and reads them only
     * through their getters.
     */
    fun setResendEnabled(resendEnabled: Boolean) {
        this.resendEnabled = resendEnabled
    }

    fun setTimerRunning(timerRunning: Boolean) {
        this.timerRunning = timerRunning
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flag is written on every creation of the fragment, before any payment result is
        // known.
        AppPreferences.preferences.edit().putBoolean("plan_created", true).apply()

        // Broadcasts with this action are passed on for the fragment's lifetime, but
        // handleTransactionResult ignores them while there is no view.
        observeBroadcast("ai.meltabex.android.data.icici_upi_transaction_successful") { notificationIntent ->
            handleTransactionResult(notificationIntent)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_upi_payment_transaction_fragment, container, false)

    override fun onDestroyView() {
        // Undoes the enableBack(true) from onViewCreated.
        savingPlanViewModel.enableBack(false)
        resetResendButton()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        savingPlanViewModel = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)
        savingPlanViewModel.enableBack(true)

        // Starts the shared timer again each time a new view is created.
        countDownTimer.start()
        val title = requireView().findViewById<TextView>(R.id.textView36)
        title.text = getString(R.string.open_your_upi_app_to_mf)

        val successLayout = requireView().findViewById<FrameLayout>(R.id.successLayout)
        val statusMessage = successLayout.findViewById<TextView>(R.id.tvStatusSuccessMessage)
        statusMessage.text = "Save successful"

        val resultLiveData = savingPlanViewModel.transactionResult()
        // Each non-null value emitted by the outer live data is observed with a
        // TransactionResultObserver bound to this fragment. Null values are skipped.
        observe(resultLiveData){
            it?.observe(TransactionResultObserver(this))
        }
    }

    /**
     * Always cancels the timer. The button is restored to its resend text, enabled colour and
     * enabled state only when a view exists and contains btnResendOTP.
     */
    fun resetResendButton(){
        countDownTimer.cancel()
        val button = view?.findViewById<AppCompatButton>(R.id.btnResendOTP)
        if (button != null){
            button.text = this@TimerInitialDepositMutualFundsFragment.getString(R.string.resend_otp)
            button.setTextColor(ContextCompat.getColor(button.context, R.color.buttonColorEnabled))
            button.isEnabled = true
        }
    }

    fun isTransactionProcessed() = transactionProcessed

    fun isResendEnabled() = resendEnabled

    fun isTimerRunning() = timerRunning

    fun showFailure(){
        resetResendButton()
        requireView().findViewById<FrameLayout>(R.id.failureLayout).show()
        requireView().findViewById<ImageView>(R.id.ivCloseFailedMessagePage).setVisible(true)
        // Retry and the close icon both finish the activity. Neither one restarts the payment from
        // this fragment.
        requireView().findViewById<Button>(R.id.btnRetry).setOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<ImageView>(R.id.ivCloseFailedMessagePage).setOnClickListener {
            activity?.finish()
        }
    }

    fun showSuccess(){
        resetResendButton()
        val successLayout = requireView().findViewById<FrameLayout>(R.id.successLayout)
        successLayout.show()
        requireView().findViewById<ImageView>(R.id.ivCloseSuccessMessagePage).setVisible(true)
        requireView().findViewById<ImageView>(R.id.ivCloseSuccessMessagePage).setOnClickListener {
            activity?.finish()
        }
        // The activity closes after delayed(3) even if the close icon is never tapped.
        delayed(3) {
            activity?.finish()
        }
    }

    private fun handleTransactionResult(transactionBundle: Intent) {
        // Broadcasts can arrive while the fragment has no view, so those results are dropped.
        if (view == null) return
        // A missing extra becomes "{}". getString("multipleId") then throws a JSONException, which
        // is caught below, so nothing changes.
        val bundle = transactionBundle.extras?.getString("neoSavingPlanTransaction") ?: "{}"
        val transactionObject = JSONObject(bundle)
        try {
            val transactionReceiptObjectMandateId = transactionObject.getString("multipleId")
            // Results for any other order number are ignored. For a matching order, the spinner is
            // removed and the timer is stopped before the status is checked. A status other than
            // SUCCESS or FAILED therefore leaves no panel shown.
            if (transactionReceiptObjectMandateId == savingPlanViewModel.orderNumber) {
                transactionProcessed = true
                requireView().findViewById<ProgressBar>(R.id.pbLoading).removeView()
                countDownTimer.cancel()
                when {
                    transactionObject.getString("status") == "SUCCESS" -> {
                        showSuccess()
                    }
                    transactionObject.getString("status") == "FAILED" -> {
                        showFailure()
                    }
                }
            }
        } catch (ignore: JSONException) {
        }
    }

    // Formats a number of seconds as a zero-padded "minutes:seconds" string
    fun formatTime(timeInSeconds: Long): String {
        // Example: 125 gives seconds 5 and minutes 2, so the result is "02:05". For 59 the result
        // is "00:59". Seconds of 10 or more are passed through unpadded by the %s format.
        val seconds = timeInSeconds % 60
        val minutes = timeInSeconds / 60
        val outSeconds = if (seconds < 10) String.format("%d%d", 0, seconds) else seconds
        val outMin = String.format("%d%d", 0, minutes)
        return String.format("%s:%s", outMin, outSeconds)
    }
}
