/*
 * Shows a waiting screen with a countdown while the user completes a UPI payment for a mutual fund
 * saving plan, then shows a success or failure page. The outcome can arrive as a broadcast, which
 * counts only when its multipleId matches the view model's, or through the view model's
 * transaction status. Both paths end in the same success and failure handlers, and those handlers
 * stop the timer. Back is enabled in the shared view model while the view exists and disabled when
 * it is destroyed. After success the screen closes by itself: it finishes the activity when
 * standalone and navigates up otherwise.
 */
package ai.meltabex.android.saving_plan.mf

import ai.meltabex.android.R
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.util.hide
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.observeBroadcast
import ai.meltabex.android.util.delayed
import ai.meltabex.android.util.setVisible
import ai.meltabex.android.util.show
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.navArgs
import kotlinx.android.synthetic.main.fragment_upi_payment_transaction_fragment.*
import org.json.JSONException
import org.json.JSONObject

class AutoSavePaymentTimerFragment : BaseFragment() {
    private lateinit var savingPlanViewModel: SavingPlanViewModel

    var timerRunning = false

    var canResend = false

    // Set once the broadcast for this plan's transaction has arrived.
    var transactionDone = false
        private set

    private val navArgs: AutoSavePaymentTimerFragmentArgs by navArgs()

    /**
     * Created on first access with a 121000 ms span and 1000 ms ticks. The single instance is
     * started when the view is created and cancelled by every reset.
     */
    private val countDownTimer: CountDownTimer by lazy { PaymentCountDownTimer(this, 121000L, 1000L) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered in onCreate rather than with the view, so handleTransactionIntent has to
        // check that a view exists before it touches any widget.
        observeBroadcast("ai.meltabex.android.data.icici_upi_transaction_successful", ::handleTransactionIntent)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_upi_payment_transaction_fragment, container, false)
    }

    override fun onDestroyView() {
        // Undoes the enableBack(true) from onViewCreated and stops the countdown, so the timer
        // does not outlive the view.
        savingPlanViewModel.enableBack(false)
        resetResendButton()

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This is the same activity-scoped instance the other saving plan screens use, so the
        // multipleId and the transaction status come from the shared plan flow.
        savingPlanViewModel = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)
        savingPlanViewModel.enableBack(true)

        countDownTimer.start()
        textView36.text = getString(R.string.open_your_upi_app_to_mf)

        successLayout.findViewById<TextView>(R.id.tvStatusSuccessMessage).text =
            "Save successful"

        // This is the second path to a result, and it reuses the same success and failure handlers
        // as the broadcast.
        observe(savingPlanViewModel.getTransactionStatus()) { setStatus ->
            setStatus?.handle(this) {
                onSuccess { _, _ -> showSuccessState() }
                onFail { _, _, _, _ ->
                    showFailureState()
                }
            }
        }
    }

    private fun resetResendButton() {
        countDownTimer.cancel()
        // The reset is skipped if the button lookup returns null; otherwise the button gets back
        // its enabled resend text and colour.
        btnResendOTP?.apply {
            text = getString(R.string.resend_otp)
            setTextColor(ContextCompat.getColor(context, R.color.buttonColorEnabled))
            isEnabled = true
        }
    }

    /**
     * The countdown is cancelled first, so no further ticks arrive while the failure page is
     * shown.
     */
    private fun showFailureState() {
        resetResendButton()
        failureLayout.show()

        ivCloseFailedMessagePage.setVisible(true)
        btnRetry.setOnClickListener(ButtonClickListener(0,this))
        ivCloseFailedMessagePage.setOnClickListener(ButtonClickListener(1,this))
    }

    private fun showSuccessState() {
        resetResendButton()
        successLayout.show()

        ivCloseSuccessMessagePage.setVisible(true)
        ivCloseSuccessMessagePage.setOnClickListener {
            if (navArgs.isStandalone) {
                activity?.supportFinishAfterTransition()
            } else {
                navController.navigateUp()
            }
        }

        // Closes the screen on its own after the delay even if the close icon is never tapped,
        // making the same standalone choice as the icon.
        delayed(3){
            if (navArgs.isStandalone) {
                activity?.supportFinishAfterTransition()
            } else {
                navController.navigateUp()
            }
        }
    }

    /**
     * Both kinds act the same way: they finish the activity when standalone and navigate up
     * otherwise.
     */
    private class ButtonClickListener(private val kind: Int, private val fragment: AutoSavePaymentTimerFragment): View.OnClickListener{
        override fun onClick(view: View?) {
            when(kind){
                0->{
                    if (fragment.navArgs.isStandalone) {
                        fragment.activity?.supportFinishAfterTransition()
                    } else {
                        fragment.navController.navigateUp()
                    }
                }
                1->if (fragment.navArgs.isStandalone) {
                    fragment.activity?.supportFinishAfterTransition()
                } else {
                    fragment.navController.navigateUp()
                }
            }
        }
    }

    private fun handleTransactionIntent(intent: Intent) {
        // The broadcast can arrive while there is no view, and the code below updates views.
        if (view == null) return
        // A missing extra becomes an empty object, so getString below throws JSONException and the
        // intent is ignored.
        var intentExtras = JSONObject(intent.extras?.getString("neoSavingPlanTransaction") ?: "{}")

        try {
            val transactionId = intentExtras.getString("multipleId")
            val savingPlanViewModelId = savingPlanViewModel.getMultipleId()

            // Intents for other transactions are dropped. A match hides the loader and stops the
            // timer even when the status is neither SUCCESS nor FAILED; in that case no result
            // page is shown.
            if (transactionId == savingPlanViewModelId) {
                transactionDone = true
                pbLoading.hide()
                countDownTimer.cancel()
                if (intentExtras.getString("status") == "SUCCESS") {
                    showSuccessState()
                } else if (intentExtras.getString("status") == "FAILED") {
                    showFailureState()
                }
            }
        } catch (_: JSONException) {/* no-op */
        }
    }

    /**
     * Builds a minutes:seconds label. For 125 seconds, minutes is 2 and seconds is 5, giving
     * "02:05"; for 59 seconds it gives "00:59".
     */
    fun formatTime(timeInSecs: Long): String {
        val seconds = timeInSecs % 60
        val minutes = timeInSecs / 60
        return String.format(
          "%s:%s", String.format("%d%d", 0, minutes), if (seconds < 10) String.format("%d%d", 0, seconds) else seconds
        )
    }
}
