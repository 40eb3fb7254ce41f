/*
 * Holds the views of the long-term plan screen, looked up once at construction. One text watcher,
 * made in init, feeds the amount field into the view model's plan details, and assigning a view
 * model fills the field from it.
 */
package core.common.app.ui.saving.plan

import ai.meltabex.android.R
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.databinding.ViewDataBinding

/** The data binding of fragment_save_and_activate_long_term_plan: etAmount is bound two-way to viewModel.planDetails.amountText. */
class SavingPlanBinding private constructor(root: View) : ViewDataBinding(root) {
    val autoSaveDateSwitch: CompoundButton = root.findViewById(R.id.autoSaveDateSwitch)
    val autoSaveDateSelector: View = root.findViewById(R.id.autoSaveDateSelector)
    val spinnerAutoSaveDate: Spinner = root.findViewById(R.id.spinnerAutoSaveDate)
    val etAmount: EditText = root.findViewById(R.id.etAmount)
    val btnActivate: Button = root.findViewById(R.id.btnActivate)
    val btnBack: View = root.findViewById(R.id.btnBack)
    val tvLongTermPlanDescription: TextView = root.findViewById(R.id.tvLongTermPlanDescription)
    val tvAmountHint: TextView = root.findViewById(R.id.tvAmountHint)
    val autoSaveDateGroup: View = root.findViewById(R.id.autoSaveDateGroup)

    var viewModel: SavingPlanViewModel? = null
        set(value) { field = value; value?.let { etAmount.setText(it.planDetails.amountText) } }

    init {
        // The watcher is registered once; edits made before a view model is set are dropped.
        etAmount.doAfterTextChanged { viewModel?.planDetails?.amountText = it.toString() }
    }

    companion object {
        @JvmStatic
        fun bind(view: View) = SavingPlanBinding(view)
    }
}
