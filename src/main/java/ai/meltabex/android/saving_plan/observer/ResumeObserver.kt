package ai.meltabex.android.saving_plan.observer

import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.saving_plan.mf.CloseMutualFundsSavingFragment
import androidx.lifecycle.Observer

/** The plan reloaded on return: the screen starts again from its new balance. */
class ResumeObserver(private val f: CloseMutualFundsSavingFragment) : Observer<Resource<NeoSavingPlanResponse>?> {
    override fun onChanged(value: Resource<NeoSavingPlanResponse>?) {
        value?.onSuccess { f.savingPlanViewModelGlobal.initialize(it.id, it.neoSavingPlanBalance.toString()) }
    }
}
