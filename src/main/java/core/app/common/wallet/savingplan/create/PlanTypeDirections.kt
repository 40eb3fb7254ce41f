package core.app.common.wallet.savingplan.create

import ai.meltabex.android.R
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.saving_plan.Directions
import ai.meltabex.android.wallet.saving_plan.create.PlanListObserver
import app.core.main.data.plan.PlanDetails2

/** Safe Args: the plan type's next step, the financial freedom amount. */
object PlanTypeDirections {
    fun toNextStep() = Directions(R.id.destAmountInputWalletSavingPlanFragment)
}

/** The plan types: the financial freedom plan is the first option, the other one the second. */
internal class PlanListResourceHandler(private val observer: PlanListObserver) : Resource.Handler<Any?> {
    override fun onSuccess(data: Any?) {
        (data as? List<*>)?.filterIsInstance<PlanDetails2>()?.forEach {
            if (it.type == "FINANCIAL_FREEDOM") observer.fragment.firstOption = it else observer.fragment.secondOption = it
        }
    }
}
