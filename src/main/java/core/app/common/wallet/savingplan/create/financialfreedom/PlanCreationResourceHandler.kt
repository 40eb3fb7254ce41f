/*
 * Handles the result of creating a plan. On success, the entered amount and the new plan's id
 * start payment on the fragment; on error, the message is shown.
 */
package core.app.common.wallet.savingplan.create.financialfreedom

import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.util.showError
import ai.meltabex.android.wallet.saving_plan.create.financial_freedom.PlanCreationObserver

/** The plan submitted: its amount is paid; an error shows. */
internal class PlanCreationResourceHandler(private val observer: PlanCreationObserver) : Resource.Handler<Any?> {
    override fun onSuccess(data: Any?) {
        // The success data must be a NeoSavingPlanResponse here.
        observer.fragment.startRazorPay(observer.viewModel.planDetails().amountDecimal, (data as NeoSavingPlanResponse).id)
    }

    override fun onError(message: String) = observer.fragment.showError(message)
}
