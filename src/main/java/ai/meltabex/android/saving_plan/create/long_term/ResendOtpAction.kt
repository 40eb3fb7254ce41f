package ai.meltabex.android.saving_plan.create.long_term

import common.base.app.feature.SavingPlanViewModel
import common.base.app.util.observeResult

/**
 * Can be passed as a plain () -> Unit callback, and invoking it is the same as calling
 * requestOtpAndObserve.
 */
internal class ResendOtpAction(
    private val sharedViewModel: SavingPlanViewModel,
    private val fragment: IWishGoalCreationOTPFragment
) : () -> Unit {

    override fun invoke() = requestOtpAndObserve()

    /**
     * Observes the OTP result, then triggers the view model call
     */
    fun requestOtpAndObserve() {
        fragment.observeResult(sharedViewModel.getVerifyOtpResult()) { resource ->
            resource?.handle {
            }
        }
        sharedViewModel.verifyOtp()

    }
}
