/*
 * Binds the saving plan amount screen by hand. Views are looked up once at construction, and
 * assigning a view model copies its stored amount into the field and then updates that amount from
 * every later edit.
 */
package core.app.common.wallet.savingplan.create

import ai.meltabex.android.R
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import android.view.View
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

/** The data binding of fragment_amount_input_wallet_saving_plan: the amount typed is the plan request's amount. */
class AmountInputBinding private constructor(root: View) : ViewDataBinding(root) {
    val backButton: View = root.findViewById(R.id.backButton)
    val submitButton: View = root.findViewById(R.id.submitButton)
    val amountField: EditText = root.findViewById(R.id.amountField)
    var fragment: Fragment? = null

    var viewModel: SavingPlanViewModel? = null
        set(vm) {
            // Assigning null returns before the backing field is written, so the earlier view
            // model stays in place.
            field = vm ?: return
            // The text is set before the watcher is added, so this first fill is not written back
            // to the model.
            amountField.setText(vm.planDetails().amount)
            amountField.doAfterTextChanged { vm.planDetails().amount = it.toString().trim() }
        }

    companion object {
        @JvmStatic
        fun bind(view: View) = AmountInputBinding(view)
    }
}
