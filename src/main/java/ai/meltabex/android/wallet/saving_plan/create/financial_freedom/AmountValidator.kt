/*
 * Checks the entered plan amount. When it passes, it also fills the plan details from the selected
 * template and a set of fixed terms. Because it is a function type, it can be called as
 * validator() as well as through validateAmount.
 */
package ai.meltabex.android.wallet.saving_plan.create.financial_freedom

import ai.meltabex.android.R
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.util.ViewUtils.showErrorRes as showError
import core.app.common.wallet.savingplan.create.AmountInputBinding

class AmountValidator(
    private val viewModel: SavingPlanViewModel,
    private val b: AmountInputBinding
) : () -> Boolean {
    override fun invoke(): Boolean {
        return validateAmount()
    }

    fun validateAmount(): Boolean {
        val isValid = when {
            // An empty amount or one that is not a whole number shows a required-field error.
            viewModel.planDetails().amount.isEmpty() -> {
                showError(b.amountField, R.string.error_required)
                false
            }
            // Both failures show the same message; for example "12.5" or "1,000" fail here, while
            // "0500" passes as 500.
            viewModel.planDetails().amount.toIntOrNull() == null -> {
                showError(b.amountField, R.string.error_required)
                false
            }
            else -> true
        }

        // Nothing is written to the plan details when the amount fails.
        if (isValid) {
            // Copy the selected plan into the request and apply the fixed plan terms
            viewModel.planDetails().planName = viewModel.planTemplate?.name ?: ""
            viewModel.planDetails().code = viewModel.planTemplate?.code ?: ""
            // refCode is the template code with each hyphen turned into a space, so "A-B-1"
            // becomes "A B 1".
            viewModel.planDetails().refCode = (viewModel.planTemplate?.code ?: "").replace("-"," ")
            viewModel.planDetails().description = viewModel.planTemplate?.description ?: ""

            // These terms are the same for every plan that passes, whatever template was chosen.
            viewModel.planDetails().minMonths = "1"
            viewModel.planDetails().maxMonths = "2"
            viewModel.planDetails().days = "30"
            viewModel.planDetails().limit = 100
            // toInt cannot fail here, because the check above already rejected non-integers.
            viewModel.planDetails().amountValue = viewModel.planDetails().amount.toInt()
            viewModel.planDetails().flag = "N"
            // total depends only on multiplier: a multiplier of 4 gives 100.
            viewModel.planDetails().total = viewModel.planDetails().multiplier * 25
            viewModel.planDetails().amountDecimal = viewModel.planDetails().amount.toInt().toDouble()
            // A non-empty confirmedName that differs from the template name replaces the refCode
            // set above.
            if (viewModel.planDetails().confirmedName.isNotEmpty() && viewModel.planDetails().planName != viewModel.planDetails().confirmedName)
                viewModel.planDetails().refCode = viewModel.planDetails().confirmedName
        }
        return isValid
    }
}
