/*
 * Adapts plan creation results into a plain function. A null resource is skipped, and any other
 * resource is given to a PlanCreationResourceHandler built around this observer, which exposes the
 * view model and the amount input fragment.
 */
package ai.meltabex.android.wallet.saving_plan.create.financial_freedom

import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import core.app.common.wallet.savingplan.create.financialfreedom.PlanCreationResourceHandler

internal class PlanCreationObserver(
    val viewModel: SavingPlanViewModel,
    val fragment: AmountInputWalletSavingPlanFragment
) : (Resource<*>?) -> Unit {
    override fun invoke(resource: Resource<*>?) {
        resource?.handle(PlanCreationResourceHandler(this))
    }
}
