/*
 * Binds three views by id and, once a Fragment becomes the lifecycle owner, observes the close
 * reasons from the activity-scoped saving plan view model and rebuilds the radio group with one
 * button per reason.
 */
package shared.app.core.savings

import ai.meltabex.android.R
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider

/** The data binding of fragment_close_saving_plan_reasons: the close reasons the server gives fill the radio group. */
class ReasonsBinding private constructor(root: View) : ViewDataBinding(root) {
    val rgWithdrawalOptions: RadioGroup = root.findViewById(R.id.rgWithdrawalOptions)
    val etReason: EditText = root.findViewById(R.id.etReason)
    val btnWithdrawNext: Button = root.findViewById(R.id.btnWithdrawNext)

    override fun setLifecycleOwner(owner: LifecycleOwner?) {
        super.setLifecycleOwner(owner)
        // A null or non-fragment owner gets no observer.
        val fragment = owner as? Fragment ?: return
        // Activity-scoped, so this is the same instance any other fragment of that activity gets.
        val vm = ViewModelProvider(fragment.requireActivity()).get(SavingPlanViewModel::class.java)
        vm.reasonState().observe(fragment.viewLifecycleOwner) { rs ->
            val reasons = rs?.data ?: return@observe
            // A group already holding as many buttons as there are reasons is left alone, so
            // repeated emissions don't clear the user's choice.
            if (rgWithdrawalOptions.childCount == reasons.size) return@observe
            rgWithdrawalOptions.removeAllViews()
            // Each button gets a generated id so the RadioGroup can track which one is checked.
            reasons.forEach { rgWithdrawalOptions.addView(RadioButton(root.context).apply { id = View.generateViewId(); text = it }) }
        }
    }

    companion object {
        @JvmStatic
        fun bind(view: View) = ReasonsBinding(view)
    }
}
