package core.common.app.ui.saving.plan

import ai.meltabex.android.R
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.saving_plan.create.long_term.SaveAndActivateLongTermPlanFragment
import ai.meltabex.android.util.isCurrentDestination

/** The long-term plan's activation: the OTP step once the server has sent the code, else the failure screen. Acted on once. */
class PlanResultHandler(private val observer: SaveAndActivateLongTermPlanFragment.PlanObserver) : Resource.Handler<Any?> {
    override fun onSuccess(data: Any?) = next(R.id.iWishGoalCreationOTPFragment)

    override fun onError(message: String) = next(R.id.savingPlanCreationFailureFragment)

    private fun next(destination: Int) {
        observer.viewModel.planResource.value = null
        if (observer.fragment.isCurrentDestination(R.id.saveAndActivateLongTermPlanFragment)) observer.fragment.navController.navigate(destination)
    }
}
