/*
 * Adapts plan list updates into a plain function. A null resource is ignored, and any other
 * resource is handed to a PlanListResourceHandler built around this observer, which exposes the
 * binding and fragment.
 */
package ai.meltabex.android.wallet.saving_plan.create

import ai.meltabex.android.data.network.Resource
import app.core.main.ui.savingplan.ChooseSavingPlanTypeBinding
import core.app.common.wallet.savingplan.create.PlanListResourceHandler

internal class PlanListObserver(
    val binding: ChooseSavingPlanTypeBinding,
    val fragment: ChooseWalletSavingPlanTypeFragment
) : (Resource<*>?) -> Unit {
    override fun invoke(resource: Resource<*>?) {
        resource?.handle(PlanListResourceHandler(this))
    }
}
