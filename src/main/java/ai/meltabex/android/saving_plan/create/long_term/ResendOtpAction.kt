/*
 * Registers the OTP verification result observer on first use and asks the shared view model to
 * verify on every call. The observing flag keeps repeated calls, from the retry button or the
 * digit watcher, from adding duplicate observers, while each call still reaches verifyOtp.
 */
package ai.meltabex.android.saving_plan.create.long_term

import ai.meltabex.android.R
import ai.meltabex.android.ViewIds
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.util.isCurrentDestination
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.visibleOrGone

internal class ResendOtpAction(
    private val sharedViewModel: SavingPlanViewModel,
    private val fragment: IWishGoalCreationOTPFragment
) : () -> Unit {

    /**
     * Set once and never reset, so the observer is registered at most once per instance.
     */
    private var observing = false

    override fun invoke() = requestOtpAndObserve()

    /**
     * Observes the OTP result, then triggers the view model call
     */
    fun requestOtpAndObserve() {
        if (!observing) {
        observing = true
        fragment.observe(sharedViewModel.getVerifyOtpResult()) { resource ->
            resource?.handle { loading, error, data ->
                fragment.view?.findViewById<android.view.View>(ViewIds.transactionProgressLayout).visibleOrGone(loading)
                fragment.view?.findViewById<android.view.View>(ViewIds.failureLayout).visibleOrGone(error != null)
                error?.let { android.widget.Toast.makeText(fragment.requireContext(), it.message, android.widget.Toast.LENGTH_SHORT).show() }
                // Navigates to the success screen only when data is present and this OTP screen is
                // still current, so a result delivered after leaving it does not navigate again.
                if (data != null && fragment.isCurrentDestination(R.id.iWishGoalCreationOTPFragment)) fragment.navController().navigate(R.id.savingPlanLongTermCreationSuccessFragment)
            }
        }
        }
        // Runs on every call, outside the guard, so each retry verifies the current otp again.
        sharedViewModel.verifyOtp()

    }
}
