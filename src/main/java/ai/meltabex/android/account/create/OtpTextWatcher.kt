/*
 * Checks the six OTP boxes after an edit, stopping early while the fragment is busy.
 */
package ai.meltabex.android.account.create

import android.text.Editable
import android.text.TextWatcher
import kotlinx.android.synthetic.main.fragment_aadhaar_validate.*

class OtpTextWatcher(
    private val viewModel: AccountCreateViewModel,
    private val fragment: AadhaarValidateFragment
) : TextWatcher {

    override fun afterTextChanged(editable: Editable?) {
        if (fragment.isBusy) return
        // A null editable counts as length 0, so nothing happens.
        val len = editable?.toString()?.length ?: 0
        // Only an edit that leaves exactly one character continues. Typing a digit gives length 1;
        // clearing the box gives 0 and is ignored.
        if (len == 1) {
            // The apply receiver lets the synthetic etOTP1 to etOTP6 views resolve on the
            // fragment.
            fragment.apply {
                // Focus the first empty digit and mark every empty one; submit only when all are filled.
                var isCompleted = true
                if (etOTP1.text.isNullOrEmpty()) {
                    isCompleted = false
                    etOTP1.requestFocus()
                    etOTP1.error = ""
                }
                if (etOTP2.text.isNullOrEmpty()) {
                    // isCompleted is still true only if every earlier box was filled, so focus
                    // lands on the first empty box and never on a later one.
                    if (isCompleted) {
                        etOTP2.requestFocus()
                    }
                    etOTP2.error = ""
                    isCompleted = false
                }
                if (etOTP3.text.isNullOrEmpty()) {
                    if (isCompleted) {
                        etOTP3.requestFocus()
                    }
                    etOTP3.error = ""
                    isCompleted = false
                }
                if (etOTP4.text.isNullOrEmpty()) {
                    if (isCompleted) {
                        etOTP4.requestFocus()
                    }
                    etOTP4.error = ""
                    isCompleted = false
                }
                if (etOTP5.text.isNullOrEmpty()) {
                    if (isCompleted) {
                        etOTP5.requestFocus()
                    }
                    etOTP5.error = ""
                    isCompleted = false
                }
                if (etOTP6.text.isNullOrEmpty()) {
                    if (isCompleted) {
                        etOTP6.requestFocus()
                    }
                    etOTP6.error = ""
                    isCompleted = false
                }
                if (isCompleted) {
                    // Resetting first keeps an earlier attempt's digits out of the code. With
                    // boxes holding 1 through 6, the appends give "123456" before submitOtp.
                    viewModel.otp = ""
                    viewModel.otp = viewModel.otp + etOTP1.text.toString().trim()
                    viewModel.otp = viewModel.otp + etOTP2.text.toString().trim()
                    viewModel.otp = viewModel.otp + etOTP3.text.toString().trim()
                    viewModel.otp = viewModel.otp + etOTP4.text.toString().trim()
                    viewModel.otp = viewModel.otp + etOTP5.text.toString().trim()
                    viewModel.otp = viewModel.otp + etOTP6.text.toString().trim()
                    viewModel.submitOtp()
                }
            }
        }
    }

    override fun beforeTextChanged(
        sequence: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(
        sequence: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {
    }
}
