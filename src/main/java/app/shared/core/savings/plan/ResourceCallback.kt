/*
 * Reacts to the plan-activation request for AutoSaveDateFragment. While it loads, it shows
 * progress and locks the Activate button; afterwards it moves to the new plan's details or to the
 * failure screen.
 */
package app.shared.core.savings.plan

import ai.meltabex.android.R
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.saving_plan.create.AutoSaveDateFragment
import ai.meltabex.android.util.setEnabledState
import android.view.View
import androidx.core.os.bundleOf

/** The plan's activation: while it runs Activate waits; then the created plan's details, or the failure screen. */
class ResourceCallback(private val fragment: AutoSaveDateFragment) : Resource.Handler<NeoSavingPlanResponse> {
    override fun onLoading(loading: Boolean) {
        fragment.showLoading(loading)
        // Disabled while loading so that a second tap can't start another activation.
        fragment.view?.findViewById<View>(R.id.btnActivate)?.setEnabledState(!loading)
    }

    override fun onSuccess(data: NeoSavingPlanResponse) =
        fragment.fragmentNavController().navigate(R.id.savingPlanDetailsFragment, bundleOf("planId" to data.id))

    /**
     * The error message is dropped; the failure screen is reached the same way whatever the cause.
     */
    override fun onError(message: String) =
        fragment.fragmentNavController().navigate(R.id.savingPlanCreationFailureFragment)
}
