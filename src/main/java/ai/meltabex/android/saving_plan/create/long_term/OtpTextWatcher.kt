/*
 * Watches the last OTP digit box and, once it holds exactly one character, checks all six digit
 * boxes in order. Each empty box gets an error set, and the isSequential flag makes only the first
 * empty box take focus. When no box is empty, the six trimmed digits are joined into the view
 * model's otp, and verification starts through the shared ResendOtpAction.
 */
package ai.meltabex.android.saving_plan.create.long_term

import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatTextView
import ai.meltabex.android.ViewIds
import ai.meltabex.android.saving_plan.SavingPlanViewModel

internal class OtpTextWatcher(
    private val viewModel: SavingPlanViewModel,
    private val resendOtp: ResendOtpAction,
    private val fragment: IWishGoalCreationOTPFragment
) : TextWatcher {

    override fun afterTextChanged(editable: Editable?) {
        // Acts only at length 1: clearing the box (length 0) or any other length leaves the other
        // boxes untouched.
        if (editable?.toString().orEmpty().length == 1) {
            // Every empty digit gets an error; only the first empty one takes focus
            var isSequential = true
            fragment.requireView().findViewById<AppCompatTextView>(ViewIds.etOTP1).let {
                if (it.text.isNullOrEmpty()) {
                    it.requestFocus()
                    it.error = ""
                    isSequential = false
                }
            }
            fragment.requireView().findViewById<AppCompatTextView>(ViewIds.etOTP2).let {
                if (it.text.isNullOrEmpty()) {
                    if (isSequential) {
                        it.requestFocus()
                    }
                    it.error = ""
                    isSequential = false
                }
            }
            fragment.requireView().findViewById<AppCompatTextView>(ViewIds.etOTP3).let {
                if (it.text.isNullOrEmpty()) {
                    if (isSequential) {
                        it.requestFocus()
                    }
                    it.error = ""
                    isSequential = false
                }
            }
            fragment.requireView().findViewById<AppCompatTextView>(ViewIds.etOTP4).let {
                if (it.text.isNullOrEmpty()) {
                    if (isSequential) {
                        it.requestFocus()
                    }
                    it.error = ""
                    isSequential = false
                }
            }
            fragment.requireView().findViewById<AppCompatTextView>(ViewIds.etOTP5).let {
                if (it.text.isNullOrEmpty()) {
                    if (isSequential) {
                        it.requestFocus()
                    }
                    it.error = ""
                    isSequential = false
                }
            }
            fragment.requireView().findViewById<AppCompatTextView>(ViewIds.etOTP6).let {
                if (it.text.isNullOrEmpty()) {
                    if (isSequential) {
                        it.requestFocus()
                    }
                    it.error = ""
                    isSequential = false
                }
            }
            if (isSequential) {
                // The value is reset first; otherwise the appends below would add onto the otp
                // from an earlier attempt.
                viewModel.otp = ""
                fragment.requireView().findViewById<AppCompatTextView>(ViewIds.etOTP1).run {
                    // Digits are appended in box order 1 to 6, so boxes holding 1, 2, 3, 4, 5, 6
                    // give otp "123456".
                    viewModel.otp += text.toString().trim()
                }
                fragment.requireView().findViewById<AppCompatTextView>(ViewIds.etOTP2).run {
                    viewModel.otp += text.toString().trim()
                }
                fragment.requireView().findViewById<AppCompatTextView>(ViewIds.etOTP3).run {
                    viewModel.otp += text.toString().trim()
                }
                fragment.requireView().findViewById<AppCompatTextView>(ViewIds.etOTP4).run {
                    viewModel.otp += text.toString().trim()
                }
                fragment.requireView().findViewById<AppCompatTextView>(ViewIds.etOTP5).run {
                    viewModel.otp += text.toString().trim()
                }
                fragment.requireView().findViewById<AppCompatTextView>(ViewIds.etOTP6).run {
                    viewModel.otp += text.toString().trim()
                }
                // Starts verification of the assembled otp; ResendOtpAction registers its result
                // observer on first use and then calls verifyOtp.
                resendOtp.requestOtpAndObserve()
            }
        }
    }

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) = Unit
    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) = Unit

}
