/*
 * Decides whether the auto save submit button is enabled and shows a range hint when it is not. It
 * reads the amount, date, frequency and weekday held in SavingPlanViewModel and compares them with
 * the loaded plan. AutoSaveBinder calls it as a function after every spinner or amount change.
 */
package ai.meltabex.android.saving_plan.create.auto_save_details

import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.util.formatAmount
import ai.meltabex.android.util.setEnabledState
import app.databinding.FragmentEditAutoSaveDetailsBinding

class AmountHintUpdater(
    private val viewModel: SavingPlanViewModel,
    private val remainAmount: Double,
    private val binding: FragmentEditAutoSaveDetailsBinding,
    fragment: EditAutoSaveDetailsFragment
) : () -> Unit {
    override fun invoke() = updateSubmitState()

    /**
     * If the settings differ from the plan, the amount must be a whole number from 1 to the
     * truncated remaining amount. With remainAmount 500.9, "500" enables the button, while "501",
     * "0" or non-numeric text disable it.
     */
    fun updateSubmitState() {
        // An empty field falls back to the plan's siAmount when a plan is loaded.
        if (viewModel.amountText().isEmpty()) viewModel.setAmount(
                viewModel.currentPlan()?.siAmount?.toString() ?: ""
            )
        // An active auto save whose settings are unchanged can't be submitted again
        val state = if (viewModel.currentPlan()?.siOpted != "N"
            && viewModel.amountText().toIntOrNull() == viewModel.currentPlan()?.siAmount
            && viewModel.dateText() == viewModel.currentPlan()?.siDate
            && viewModel.currentPlan()?.siFrequency == viewModel.planDetails().frequency()
            && (viewModel.currentPlan()?.siFrequency != "7"
                    || viewModel.currentPlan()?.weekDay == viewModel.planDetails().weekDay())
        ) false
        else (viewModel.amountText().toIntOrNull() ?: 0) in 1..remainAmount.toInt()

        binding.btnAutoSaveDetails.setEnabledState(state)
        // The hint appears for any disabled state, including an unchanged active plan, but only
        // while something remains to be saved.
        binding.tvAutoSaveHint.text =
            if (!binding.btnAutoSaveDetails.isEnabled && remainAmount > 0) "Amount needs to be between ${1
                .formatAmount()} to ${remainAmount.formatAmount()}" else ""
    }
}
