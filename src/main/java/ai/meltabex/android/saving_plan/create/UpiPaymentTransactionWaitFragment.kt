/*
 * Shows a waiting screen for a UPI payment and switches to a success or failure panel when the
 * result arrives. The result can come two ways. One is a broadcast registered in onCreate, which
 * handleTransactionIntent parses and matches against the view model's transaction id. The other is
 * a status LiveData from the activity-scoped SavingPlanViewModel, whose emissions go to a
 * UpiTransactionStatusHandler built with this fragment. onViewCreated sets the lateinit view model
 * and LiveData, marks the view model as waiting and starts the countdown; onDestroyView clears
 * that flag and stops the countdown.
 */
package ai.meltabex.android.saving_plan.create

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

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProviders

import ai.meltabex.android.R
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.data.network.Resource
import app.common.core.data.upi.TransactionStatusResponse
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import app.common.core.feature.savingplan.ResendCountDownTimer
import app.common.core.feature.savingplan.UpiTransactionStatusHandler
import ai.meltabex.android.util.currentHomeActivity
import ai.meltabex.android.util.displayAsBlock
import ai.meltabex.android.util.displayAsFlex
import ai.meltabex.android.util.hide
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.registerEventForReceiver
import ai.meltabex.android.util.onDelayed

import org.json.JSONException
import org.json.JSONObject

class UpiPaymentTransactionWaitFragment : BaseFragment() {
    private lateinit var savingPlanViewModelGlobal: SavingPlanViewModel

    /**
     * Created on first access through the lazy delegate, so onViewCreated, resetResendButton and
     * handleTransactionIntent all start or cancel this one instance.
     */
    private val countDownTimer: CountDownTimer by lazy { ResendCountDownTimer(this, 301000, 1000) }

    var canRetry = false

    /**
     * Assigned in onViewCreated from the view model; reading it before then throws because it is
     * lateinit, and only this class can reassign it.
     */
    lateinit var upiTransactionStatusResponseeMutableLiveData: LiveData<Resource<TransactionStatusResponse>>
        private set

    /**
     * Becomes true in handleTransactionIntent once a broadcast carries the current transaction id;
     * other code can read it but not set it.
     */
    var transactionReceived = false
        private set

    var hasFailed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate, before the view exists, so broadcasts with this action are
        // routed to handleTransactionIntent.
        registerEventForReceiver("ai.meltabex.android.data.icici_upi_transaction_successful") {
            handleTransactionIntent(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_upi_payment_transaction_fragment, container, false)
    }

    override fun onDestroyView() {
        // Runs before super.onDestroyView, so the view model stops treating a UPI transaction as
        // pending and the timer and resend button are reset while requireView still returns the
        // view.
        savingPlanViewModelGlobal.setWaitingForUpiTransaction(false)
        resetResendButton()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so this fragment shares the transaction id, launch source and
        // status LiveData with other saving plan screens that obtain the view model the same way.
        savingPlanViewModelGlobal = ViewModelProviders.of(this.requireActivity()).get(SavingPlanViewModel::class.java)
        savingPlanViewModelGlobal.setWaitingForUpiTransaction(true)
        countDownTimer.start()
        upiTransactionStatusResponseeMutableLiveData = savingPlanViewModelGlobal.getUpiTransactionStatusLiveData()
        // Each non-null Resource emission is dispatched to a new UpiTransactionStatusHandler built
        // with this fragment; null emissions are skipped.
        observe(upiTransactionStatusResponseeMutableLiveData) {
            it?.handle(UpiTransactionStatusHandler(this))
        }
    }

    /**
     * Stops the countdown and restores the resend button's label, colour and enabled state; the
     * ?.let skips the button update if no btnResendOTP view is found.
     */
    fun resetResendButton() {
        countDownTimer.cancel()
        requireView().findViewById<AppCompatButton>(R.id.btnResendOTP)?.let {
            it.text = getString(R.string.resend_otp)
            it.setTextColor(ContextCompat.getColor(it.context, R.color.buttonColorEnabled))
            it.isEnabled = true
        }
    }

    fun showFailureState() {
        resetResendButton()
        requireView().findViewById<FrameLayout>(R.id.failureLayout).displayAsFlex()
        requireView().findViewById<ImageView>(R.id.ivCloseFailedMessagePage).displayAsBlock(true)
        // Retry only navigates up one step, back to the screen before this wait screen.
        requireView().findViewById<Button>(R.id.btnRetry).setOnClickListener {
            navController.navigateUp()
        }
        requireView().findViewById<ImageView>(R.id.ivCloseFailedMessagePage).setOnClickListener {
            // Without a launch source go back to the plan details, otherwise close the hosting activity
            if (savingPlanViewModelGlobal.getLaunchSource() == null) {
                navController.popBackStack(R.id.savingPlanDetailsFragment, false)
            } else {
                activity?.finish()
            }
        }
    }

    /**
     * The close button and the onDelayed(3) callback both leave by the same launch source rule as
     * the failure close button.
     */
    fun showSuccessState() {
        currentHomeActivity.makeSilentRequests(true)
        resetResendButton()
        requireView().findViewById<FrameLayout>(R.id.successLayout).displayAsFlex()
        requireView().findViewById<ImageView>(R.id.ivCloseSuccessMessagePage).displayAsBlock(true)
        requireView().findViewById<ImageView>(R.id.ivCloseSuccessMessagePage).setOnClickListener {
            if (savingPlanViewModelGlobal.getLaunchSource() == null) {
                navController.popBackStack(R.id.savingPlanDetailsFragment, false)
            } else {
                activity?.finish()
            }
        }
        // After the onDelayed(3) delay the screen leaves on its own, even if the close button was
        // never tapped.
        onDelayed(3) {
            if (savingPlanViewModelGlobal.getLaunchSource() == null) {
                navController.popBackStack(R.id.savingPlanDetailsFragment, false)
            } else {
                activity?.finish()
            }
        }
    }

    private fun handleTransactionIntent(intent: Intent) {
        val extras = intent.extras
        // Missing extras or a missing key fall back to "{}", which makes getString("id") throw
        // JSONException; the catch then drops the broadcast.
        val data = extras?.getString("neoSavingPlanTransaction") ?: "{}"
        val json = JSONObject(data)
        try {
            val id = json.getString("id")
            // Broadcasts for any other transaction id are ignored, and the spinner and countdown
            // keep running.
            if (id == savingPlanViewModelGlobal.getTransactionId()) {
                transactionReceived = true
                requireView().findViewById<ProgressBar>(R.id.pbLoading).hide()
                countDownTimer.cancel()
                // A status other than SUCCESS or FAILED still hides the spinner and stops the
                // countdown, but neither panel is shown.
                if (json.getString("status") == "SUCCESS") {
                    showSuccessState()

                } else if (json.getString("status") == "FAILED") {
                    showFailureState()
                }
            }
        } catch (e: JSONException) {
            return
        }
    }

    // Prefixes the minutes with a zero and pads seconds below ten
    fun formatTimer(timestamp: Long): String {
        // Example: 125 gives minutes 2 and a remainder of 5, so seconds becomes "05" and the
        // result is "02:05".
        val minutes = timestamp / 60
        val remainingSeconds = timestamp % 60
        var seconds: Any = remainingSeconds
        if (remainingSeconds < 10) {
            seconds = String.format("%d%d", 0, remainingSeconds)
        }
        return String.format("%s:%s", String.format("%d%d", 0, minutes), seconds)
    }
}
