package ai.meltabex.android.saving_plan.mf

import ai.meltabex.android.R
import ai.meltabex.android.data.network.Resource
import android.os.CountDownTimer
import android.widget.TextView

/** A payment order of a mutual-fund save: its number, state (PENDING/SUCCESS/FAILED) and gateway page. */
data class MutualFundOrder(val orderNumber: String = "", val status: String = "", val amount: Double = 0.0, val url: String? = null)

/** The saved UPI ids the user can pay from. */
data class FundsSources(val isSavingSources: Boolean, val addSavingSources: List<String>)

fun <T> Resource<T>.observe(handler: Resource.Handler<T>) = handle(handler)

/** Counts down the UPI wait; at the end without a result the payment has failed. */
class ExpiryCountDownTimer(private val fragment: TimerInitialDepositMutualFundsFragment, total: Long, interval: Long) :
    CountDownTimer(total, interval) {
    override fun onTick(millisUntilFinished: Long) {
        fragment.setTimerRunning(true)
        fragment.view?.findViewById<TextView>(R.id.tvCountDown)?.text = fragment.formatTime(millisUntilFinished / 1000)
    }

    override fun onFinish() {
        fragment.setTimerRunning(false)
        fragment.setResendEnabled(true)
        if (!fragment.isTransactionProcessed() && fragment.view != null) fragment.showFailure()
    }
}

/** The server's word on the order: success or failure shows; pending keeps waiting. */
class TransactionResultObserver(private val fragment: TimerInitialDepositMutualFundsFragment) : Resource.Handler<MutualFundOrder> {
    override fun onSuccess(data: MutualFundOrder) {
        if (fragment.view == null) return
        when (data.status) {
            "SUCCESS" -> fragment.showSuccess()
            "FAILED" -> fragment.showFailure()
        }
    }
}
