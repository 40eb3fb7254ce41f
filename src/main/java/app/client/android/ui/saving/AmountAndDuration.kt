package app.client.android.ui.saving

import ai.meltabex.android.R
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.saving_plan.ChipAdapter
import ai.meltabex.android.saving_plan.Directions
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.util.setEnabled
import ai.meltabex.android.util.showToast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.client.android.ui.FragmentSavingAmountAndDurationBinding
import app.core.main.data.plan.PlanDetails
import app.core.main.ui.savingplan.AmountDetail

/** The duration choices of the amount step. */
class DurationAdapter : ChipAdapter<AmountDetail>() {
    override fun label(item: AmountDetail) = item.label
}

/** A failed plan creation: the message shows and Next works again. */
class PlanResultListener(private val binding: FragmentSavingAmountAndDurationBinding, private val fragment: Fragment) :
    (Resource<NeoSavingPlanResponse>) -> Unit {
    override fun invoke(result: Resource<NeoSavingPlanResponse>) {
        if (result.status != Resource.Status.ERROR || !fragment.isAdded) return
        showToast(fragment, result.message.orEmpty())
        setEnabled(binding.btnNext, true)
    }
}

/** A changed plan: the monthly installment shows. */
class ViewModelUpdateListener(private val vm: SavingPlanViewModel, private val binding: FragmentSavingAmountAndDurationBinding,
                              private val fragment: Fragment) : (PlanDetails) -> Unit {
    override fun invoke(details: PlanDetails) {
        // The fragment works the installment out after the update: read it once that is done.
        binding.root.post {
            if (fragment.isAdded) binding.tvInstallment.text =
                if (details.installment.isEmpty()) "" else fragment.getString(R.string.monthly_installment, details.installment)
        }
    }
}

/** Safe Args: the amount step's next step, the saving path. */
object SavingAmountAndDurationFragmentDirections {
    fun toNext(isEditing: Boolean) = Directions(R.id.selectSavingPathFragment, bundleOf("isEditing" to isEditing))
}
