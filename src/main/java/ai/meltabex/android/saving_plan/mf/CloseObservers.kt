/*
 * Result handlers for the close-plan screen, each writing one view model result into
 * CloseMutualFundsSavingFragment's views or fields. LoadFeeObserver sets the fee, waiting days,
 * fee flag and withdraw flag that the fragment reads later. ResultObserver leaves the screen on
 * success and re-enables the withdraw button on failure, and ProgressObserver shows or hides the
 * spinner. Most handlers go through requireView, so their results must arrive while the fragment
 * has a view.
 */
package ai.meltabex.android.saving_plan.mf

import ai.meltabex.android.R
import ai.meltabex.android.ViewIds
import ai.meltabex.android.data.neo_saving_plan.ExitLoadStatusResponse
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.model.reason.ReasonItem
import ai.meltabex.android.util.ViewUtils
import ai.meltabex.android.util.showToast
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

// What the close screen does with each of its view model's results.

class PlanObserver(private val f: CloseMutualFundsSavingFragment) : Resource.Handler<NeoSavingPlanResponse> {
    override fun onSuccess(data: NeoSavingPlanResponse) { f.requireView().findViewById<TextView>(R.id.tvPlanName).text = data.neoSavingPlanName }
}

class AmountObserver(private val f: CloseMutualFundsSavingFragment) : Resource.Handler<Double> {
    override fun onSuccess(data: Double) { f.requireView().findViewById<TextView>(R.id.tvAmount).text = ViewUtils.formatAmount(data) }
}

/** The exit load on the whole balance: the fee, the days left to avoid it, and whether closing may go on. */
class LoadFeeObserver(private val f: CloseMutualFundsSavingFragment) : Resource.Handler<ExitLoadStatusResponse> {
    override fun onSuccess(data: ExitLoadStatusResponse) {
        // A fee that does not parse counts as 0.0, which leaves feeApplicable false; 12.5 parses
        // and makes it true.
        f.exitLoadFee = data.exitLoad.toDoubleOrNull() ?: 0.0
        f.daysBeforeClose = data.waitingDaysToAvoidFee
        f.feeApplicable = f.exitLoadFee > 0
        // Withdrawing is enabled whether or not a fee applies.
        f.withdrawEnabled = true
        f.requireView().findViewById<TextView>(ViewIds.tvExitLoadFee).text = "Exit load fee: " + ViewUtils.formatAmount(f.exitLoadFee)
        f.requireView().findViewById<TextView>(ViewIds.tvExitLoadInfo).text = data.exitLoadInfo.orEmpty()
    }
}

class ReasonObserver(private val f: CloseMutualFundsSavingFragment) : Resource.Handler<List<String>> {
    override fun onSuccess(data: List<String>) {
        f.closeReasonAdapter.items = data.map { ReasonItem(it) }
        // The adapter is set again on every result, after its items are replaced.
        f.requireView().findViewById<RecyclerView>(R.id.rvCloseReasons).adapter = f.closeReasonAdapter
    }
}

class ErrorObserver(private val f: CloseMutualFundsSavingFragment) : Resource.Handler<String> {
    /**
     * Here the success data is itself the message to show.
     */
    override fun onSuccess(data: String) = f.showToast(data)
}

/** Closed: says so and goes back to the plans. */
class ResultObserver(private val f: CloseMutualFundsSavingFragment) : Resource.Handler<NeoSavingPlanResponse> {
    override fun onSuccess(data: NeoSavingPlanResponse) {
        f.showToast("Your plan is closed")
        // Pops back to the plan list and keeps the list itself on the stack.
        f.navController.popBackStack(R.id.savingPlanListFragment, false)
    }

    override fun onError(message: String) {
        f.showToast(message)
        // Re-enables the withdraw button so the user can try again.
        ViewUtils.setEnabledAlpha(f.requireView().findViewById(ViewIds.btnWithdrawNext), true)
    }
}

class ProgressObserver(private val f: CloseMutualFundsSavingFragment) : Resource.Handler<Boolean> {
    override fun onSuccess(data: Boolean) = ViewUtils.setVisible(f.requireView().findViewById(R.id.pbLoading), data)
}
