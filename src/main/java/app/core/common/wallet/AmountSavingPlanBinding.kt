/*
 * A hand-written binding for the amount screen. It looks up the amount field and save button, and
 * once a view model is set it copies the field into the plan's amountText.
 */
package app.core.common.wallet

import ai.meltabex.android.R
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import android.view.View
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.databinding.ViewDataBinding

/** The data binding of fragment_saving_amount: the amount typed is the plan's amountText. */
class AmountSavingPlanBinding private constructor(root: View) : ViewDataBinding(root) {
    val amountInput: EditText = root.findViewById(R.id.amountInput)
    val saveButton: View = root.findViewById(R.id.saveButton)

    var viewModel: SavingPlanViewModel? = null
        set(vm) {
            // Setting null returns before assigning, so the previous view model stays.
            field = vm ?: return
            // The field is prefilled before the watcher is added, so the prefill itself is not
            // written back.
            amountInput.setText(vm.planDetails.amountText)
            // The value is stored trimmed, so " 500 " becomes "500".
            amountInput.doAfterTextChanged { vm.planDetails.amountText = it.toString().trim() }
        }

    companion object {
        @JvmStatic
        fun bind(view: View) = AmountSavingPlanBinding(view)
    }
}
