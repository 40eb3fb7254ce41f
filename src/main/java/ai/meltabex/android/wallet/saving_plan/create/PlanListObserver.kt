package ai.meltabex.android.wallet.saving_plan.create

import core.app.common.data.resource.Resource
import core.app.common.ui.databinding.ChooseSavingPlanTypeBinding
import core.app.common.wallet.savingplan.create.PlanListResourceHandler

internal class PlanListObserver(
    val binding: ChooseSavingPlanTypeBinding,
    val fragment: ChooseWalletSavingPlanTypeFragment
) : (Resource<*>?) -> Unit {
    /**
     * A null resource is ignored; otherwise this observer is handed to PlanListResourceHandler.
     */
    override fun invoke(resource: Resource<*>?) {
        resource?.handle(PlanListResourceHandler(this))
    }
}
