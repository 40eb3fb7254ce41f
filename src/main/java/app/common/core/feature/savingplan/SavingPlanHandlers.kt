package app.common.core.feature.savingplan

import ai.meltabex.android.R
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.saving_plan.create.UpiPaymentTransactionWaitFragment
import ai.meltabex.android.saving_plan.create.WithdrawalAmountFragment
import ai.meltabex.android.util.hide
import ai.meltabex.android.util.showToast
import android.os.CountDownTimer
import android.widget.Button
import android.widget.ProgressBar
import app.common.core.data.upi.TransactionStatusResponse

/** The time the payer has to approve the UPI collect request; shown on the resend button; at the end the wait has failed. */
class ResendCountDownTimer(private val fragment: UpiPaymentTransactionWaitFragment, millis: Long, interval: Long) : CountDownTimer(millis, interval) {
    override fun onTick(left: Long) {
        fragment.view?.findViewById<Button>(R.id.btnResendOTP)?.apply { isEnabled = false; text = fragment.formatTimer(left / 1000) }
    }

    override fun onFinish() {
        fragment.canRetry = true
        if (!fragment.transactionReceived && fragment.view != null) {
            fragment.hasFailed = true
            fragment.showFailureState()
        }
    }
}

/** The server's status of the UPI transaction: SUCCESS or FAILED ends the wait (unless the bank's broadcast already did). */
class UpiTransactionStatusHandler(private val fragment: UpiPaymentTransactionWaitFragment) : Resource.Handler<TransactionStatusResponse> {
    override fun onSuccess(data: TransactionStatusResponse) {
        if (fragment.transactionReceived || fragment.hasFailed || data.status == "PENDING") return
        fragment.requireView().findViewById<ProgressBar>(R.id.pbLoading).hide()
        if (data.status == "SUCCESS") fragment.showSuccessState() else { fragment.hasFailed = true; fragment.showFailureState() }
    }
}

/** The withdrawal: done → back to the plan; refused → the server's message, and the amount can be changed. */
class BalanceStatusHandler(private val fragment: WithdrawalAmountFragment) : Resource.Handler<NeoSavingPlanResponse> {
    override fun onSuccess(data: NeoSavingPlanResponse) {
        fragment.showToast("Withdrawal successful")
        fragment.navController().navigateUp()
    }

    override fun onError(message: String) {
        fragment.showToast(message)
        fragment.requireView().findViewById<Button>(R.id.btnWithdraw).isEnabled = true
    }
}
