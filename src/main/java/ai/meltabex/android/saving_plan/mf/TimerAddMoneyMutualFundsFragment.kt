/*
 * Waits for a UPI payment result for a mutual fund saving plan while a two-minute countdown runs.
 * A broadcast registered in onCreate passes each transaction to onTransactionReceived. That method
 * acts only when the transaction's multipleId matches the shared SavingPlanViewModel, and then
 * shows the success or failure layout. When the countdown ends it also shows the failure layout.
 * The activity-scoped SavingPlanViewModel is fetched in onViewCreated and is then used by the
 * visibility flag, the onboarding observer and the close navigation. Because of this,
 * onViewCreated must run before onDestroyView or any transaction handling.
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

import ai.meltabex.android.ViewIds
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.data.AppPreferences
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.util.goNext
import ai.meltabex.android.util.hide
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.delayed
import ai.meltabex.android.util.observeBroadcast
import ai.meltabex.android.util.show
import ai.meltabex.android.util.setVisible

import org.json.JSONException
import org.json.JSONObject

class TimerAddMoneyMutualFundsFragment: BaseFragment() {

    /**
     * Set to true once a transaction with a matching id arrives, whatever its status.
     */
    private var paymentSucceeded = false
    private var paymentFailed = false
    private lateinit var savingPlanViewModelGlobal: SavingPlanViewModel
    /**
     * Holds the last value delivered by onboardingStatusEventLiveData.
     */
    private var navigationPending: Boolean = false

    fun isPaymentSucceeded(): Boolean = paymentSucceeded

    fun isPaymentFailed(): Boolean = paymentFailed

    fun isNavigationPending(): Boolean = navigationPending

    fun setPaymentFailed(isFailed: Boolean) {
        paymentFailed = isFailed
    }

    fun setNavigationPending(isDataFetch: Boolean) {
        navigationPending = isDataFetch
    }

    /**
     * Lazy, so the timer is created on first start. It runs for 121 000 ms and ticks every 1 000
     * ms, which gives about 121 updates before onFinish.
     */
    val countDownTimer: CountDownTimer by lazy {
        object : CountDownTimer(1000 * 121.toLong(), 1000L) {

            override fun onTick(milliSecondsUntilDone: Long) {
                // Uses requireView, so the timer has to be cancelled before the view goes away;
                // resetResendButton does this in onDestroyView.
                requireView().findViewById<TextView>(ViewIds.tvCountDown).text =
                    "Expires in ".plus(formatCountdown(milliSecondsUntilDone / 1000))
            }

            override fun onFinish() {
                // When the countdown runs out, the screen is treated the same as a failed payment.
                showFailure()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppPreferences.preferences.edit().putBoolean("plan_created", true).apply()
        // Registered before any view exists, so onTransactionReceived checks that the view is not
        // null before it touches the layout.
        observeBroadcast("ai.meltabex.android.data.icici_upi_transaction_successful") {
            onTransactionReceived(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_upi_payment_transaction_fragment, container, false)
    }

    override fun onDestroyView() {
        savingPlanViewModelGlobal.apply {
            // Clears the shared flag set in onViewCreated. This line relies on
            // savingPlanViewModelGlobal having been initialised there.
            isTimerAddMoneyFragmentVisible = false
        }
        // Stops the countdown so onTick does not run after the view has been destroyed.
        resetResendButton()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View,savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        savingPlanViewModelGlobal = ViewModelProviders.of(this.requireActivity()).get(SavingPlanViewModel::class.java)
        savingPlanViewModelGlobal.apply {
            // Other users of the activity-scoped SavingPlanViewModel can read this flag to tell
            // whether this screen is showing.
            isTimerAddMoneyFragmentVisible = true
        }
        countDownTimer.start()
        requireView().findViewById<TextView>(ViewIds.textView36).text = getString(R.string.open_your_upi_app_to_mf)

        requireView().findViewById<FrameLayout>(ViewIds.successLayout).findViewById<TextView>(ViewIds.tvStatusSuccessMessage).text = "Save successful"

        observe(savingPlanViewModelGlobal.onboardingStatusEventLiveData) {
            // handle delivers each event's status to setNavigationPending.
            it?.handle { status ->
                setNavigationPending(status)
            }
        }

    }

    fun resetResendButton() {
        countDownTimer.cancel()
        // view? skips the button update when no view exists; the timer is still cancelled.
        view?.findViewById<AppCompatButton>(ViewIds.btnResendOTP)?.apply {
            text = getString(R.string.resend_otp)
            setTextColor(ContextCompat.getColor(context, R.color.buttonColorEnabled))
            isEnabled = true
        }
    }
    /**
     * which chooses the action: 0 goes back one destination, and 1 closes the flow. Any other
     * value does nothing.
     */
    class RetryOrCloseListener(private val which: Int, private val fragment: TimerAddMoneyMutualFundsFragment): View.OnClickListener {

        override fun onClick(view: View?) {
            when (which) {
                0 -> {
                    fragment.navController.navigateUp()
                }
                1 -> {
                    // With no planName, the flow returns to the details screen; otherwise the
                    // whole activity finishes.
                    if(fragment.savingPlanViewModelGlobal.planName == null)
                        fragment.navController.popBackStack(R.id.savingPlanDetailsFragment, false)
                    else
                        fragment.activity?.finish()
                }
            }
        }
    }

    private fun onTransactionReceived(intent: Intent) {
        if (view == null) return
        val extras = intent.extras
        // A missing extra becomes an empty object. getString("multipleId") then throws
        // JSONException, which the empty catch swallows, so nothing changes.
        val data: JSONObject = JSONObject(extras?.getString("neoSavingPlanTransaction") ?: "{}")
        try {
            // Transactions for any other multipleId are ignored and leave the timer running.
            if (data.getString("multipleId") == savingPlanViewModelGlobal.getAppLevelMultipleId()) {
                paymentSucceeded = true
                requireView().findViewById<ProgressBar>(ViewIds.pbLoading).hide()
                countDownTimer.cancel()
                // For a status other than SUCCESS or FAILED, the spinner is hidden and the timer
                // stopped, but neither result layout is shown.
                when (data.getString("status")) {
                    "SUCCESS" -> {
                        showSuccess()
                    }
                    "FAILED" -> {
                        showFailure()
                    }
                }
            }
        } catch (e: JSONException) { }
    }

    fun showFailure() {
        resetResendButton()
        requireView().findViewById<FrameLayout>(ViewIds.failureLayout).show()
        requireView().findViewById<ImageView>(ViewIds.ivCloseFailedMessagePage).setVisible(true)
        // Retry (which 0) only navigates up one destination; the close icon (which 1) leaves the
        // flow.
        requireView().findViewById<Button>(ViewIds.btnRetry).setOnClickListener(
                RetryOrCloseListener(0, this@TimerAddMoneyMutualFundsFragment)
        )
        requireView().findViewById<ImageView>(ViewIds.ivCloseFailedMessagePage).setOnClickListener(
                RetryOrCloseListener(1, this@TimerAddMoneyMutualFundsFragment)
        )
    }

    fun showSuccess() {
        // Sets the shared goNext flag before the success layout is shown.
        goNext.value = true
        resetResendButton()
        requireView().findViewById<FrameLayout>(ViewIds.successLayout).show()
        requireView().findViewById<ImageView>(ViewIds.ivCloseSuccessMessagePage).setVisible(true)
        requireView().findViewById<ImageView>(ViewIds.ivCloseSuccessMessagePage).setOnClickListener {
            if(savingPlanViewModelGlobal.planName == null)
                navController.popBackStack(R.id.savingPlanDetailsFragment, false)
            else
                activity?.finish()
        }
        // Leaves the screen automatically after delayed(3), using the same route as the close
        // icon.
        delayed(3) {
            if(savingPlanViewModelGlobal.planName == null)
                navController.popBackStack(R.id.savingPlanDetailsFragment, false)
            else
                activity?.finish()
        }
    }

    fun formatCountdown(time: Long): String {
        val betweenSeconds = time % 60
        // Pads seconds below 10 with a leading zero. For time 121 this gives 121 % 60 = 1, written
        // as "01", and 121 / 60 = 2, written as "02", so the result is "02:01".
        val formattedSeconds: Any = if (betweenSeconds < 10) String.format("%d%d", 0, betweenSeconds) else betweenSeconds
        val formattedMins = String.format("%d%d", 0, time / 60)
        return String.format("%s:%s", formattedMins, formattedSeconds)
    }

}
