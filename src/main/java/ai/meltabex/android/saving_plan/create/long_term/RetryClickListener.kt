/*
 * Handles the retry button: it hides the failure layout and runs OTP verification again through
 * the shared ResendOtpAction, whose guard stops the result observer from being registered twice.
 */
package ai.meltabex.android.saving_plan.create.long_term

import android.view.View
import android.widget.FrameLayout
import ai.meltabex.android.ViewIds
import ai.meltabex.android.util.hide

internal class RetryClickListener(
    private val resendOtp: ResendOtpAction,
    private val fragment: IWishGoalCreationOTPFragment
) : View.OnClickListener {

    override fun onClick(view: View) {

        fragment.requireView().findViewById<FrameLayout>(ViewIds.failureLayout).hide()
        resendOtp.requestOtpAndObserve()
    }
}
