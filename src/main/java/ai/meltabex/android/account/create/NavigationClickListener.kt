package ai.meltabex.android.account.create

import android.view.View

/**
 * Index 0 navigates back from the given [AadhaarValidateFragment],
 * index 1 asks the given [AccountCreateViewModel] to resend the OTP.
 */
class NavigationClickListener(
    private val index: Int,
    private val other: Any
) : View.OnClickListener {
    /**
     * other must match the index: the fragment for 0 and the view model for 1. A mismatch fails
     * the cast, and any other index throws.
     */
    override fun onClick(view: View?) {
        when (index) {
            0 -> {
                if (!(other as AadhaarValidateFragment).isResendPending) {
                    other.onBack()
                }
            }
            1 -> (other as AccountCreateViewModel).resendOtp()
            else -> throw NullPointerException()
        }
    }
}
