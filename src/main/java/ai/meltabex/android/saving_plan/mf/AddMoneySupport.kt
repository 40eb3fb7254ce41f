package ai.meltabex.android.saving_plan.mf

import ai.meltabex.android.R
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.saving_plan.create.AddFundsSourcesListAdapter
import ai.meltabex.android.util.showToast
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog

// The add-money source pick's handlers and the auto-save wait's timer.

/** The sources: add a UPI id, net banking, debit card, then the saved UPI ids. */
class SourcesResourceHandler(private val fragment: ChooseAddMoneyMutualFundsSourceFragment) : Resource.Handler<List<String>> {
    override fun onSuccess(data: List<String>) {
        val adapter = fragment.view?.findViewById<RecyclerView>(R.id.rvSources)?.adapter as? AddFundsSourcesListAdapter ?: return
        adapter.submitList(listOf(fragment.getString(R.string.add_a_upi_id), fragment.getString(R.string.net_banking_space),
            fragment.getString(R.string.debit_card)) + data)
    }
}

/** The order made: net banking and debit card pay on the gateway's page, UPI in the UPI app (its wait). */
class ResponseResourceHandler(private val fragment: ChooseAddMoneyMutualFundsSourceFragment) : Resource.Handler<MutualFundOrder> {
    override fun onSuccess(data: MutualFundOrder) {
        if (data.url != null) fragment.navController.navigate(R.id.mutualFundsPaymentGatewayAddMoneyFragment, bundleOf("url" to data.url))
        else fragment.navController.navigate(R.id.timerAddMoneyMutualFundsFragment)
    }

    override fun onError(message: String) = fragment.showToast(message)
}

/** Next on the add-UPI sheet: pays from the UPI id typed. */
class UpiSubmitClickListener(private val upiText: AppCompatEditText, private val dialog: BottomSheetDialog,
                             private val fragment: ChooseAddMoneyMutualFundsSourceFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val upi = upiText.text?.toString()?.trim().orEmpty()
        if (upi.isEmpty()) { upiText.error = "Please add a valid UPI id"; return }
        val vm = ViewModelProvider(fragment.requireActivity()).get(SavingPlanViewModel::class.java)
        val plan = vm.savingPlanResponse ?: return
        vm.selectSource(plan.id, "UPI", ChooseAddMoneyMutualFundsSourceFragmentArgs.fromBundle(fragment.requireArguments()).sourceRef, upi)
        fragment.selectedSource = "UPI"
        dialog.dismiss()
    }
}

class DismissClickListener(private val dialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(v: View?) = dialog.dismiss()
}

/** The auto-save wait's countdown; at its end the request may be sent again. */
class PaymentCountDownTimer(private val fragment: AutoSavePaymentTimerFragment, total: Long, interval: Long) : CountDownTimer(total, interval) {
    override fun onTick(millisUntilFinished: Long) {
        fragment.timerRunning = true
        fragment.view?.findViewById<TextView>(R.id.tvCountDown)?.text = fragment.formatTime(millisUntilFinished / 1000)
    }

    override fun onFinish() {
        fragment.timerRunning = false
        fragment.canResend = true
    }
}
