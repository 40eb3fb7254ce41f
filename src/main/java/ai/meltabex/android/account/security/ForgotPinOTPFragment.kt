/*
 * Runs the OTP screen of the forgot-PIN flow. It shows a description that includes the mobile
 * number from the activity-scoped SecurityViewModel, observes the OTP verification state, and
 * verifies a code typed into six single-digit fields. A watcher on the last field drives
 * verification. When that field gets one character, the watcher checks all six fields, focuses the
 * first empty one and flags every empty one. Only when all six are filled does it build the OTP in
 * the view model and call verifyOtp. Back presses are ignored while loading, and resending
 * requests a new forgot-PIN OTP.
 */
package ai.meltabex.android.account.security

import ai.meltabex.android.R

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders

import core.app.shared.account.security.OtpStateHandler
import core.app.shared.account.security.SecurityViewModel
import core.app.shared.data.resource.Resource
import core.app.shared.extensions.observe
import core.app.shared.ui.BaseOtpFragment
import core.app.shared.ui.BaseViewModel

import kotlinx.android.synthetic.main.fragment_forgot_pin_otp.*

class ForgotPinOTPFragment : BaseOtpFragment() {

    lateinit var securityViewModel: SecurityViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_forgot_pin_otp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        etMobileOTP.addTextChangedListener(mobileOtpTextWatcher())
        etMobileOTP.requestFocus()
        ivBack.setOnClickListener {
            // Back navigation is ignored while isLoading() returns true.
            if (!isLoading()) {
                navigateBack()
            }
        }

        val vm = ViewModelProviders.of(requireActivity()).get(SecurityViewModel::class.java)
        securityViewModel = vm

        tvOTPDescription?.text = getString(
            R.string.otp_description,
            securityViewModel.mobileNumber()
        )
        observe(
            vm.otpVerificationState(),
            OtpStateObserver(vm, this)
        )
        vm as BaseViewModel

        // Only the sixth field triggers the completeness check, so the OTP is submitted only after
        // a character is typed into that field.
        etOTP6.addTextChangedListener(otpTextWatcher)
    }

    // Initialized with the fragment, but it reads the view fields only when text changes, which
    // happens after the view exists.
    private val otpTextWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {

            val s = editable?.toString().orEmpty()

            // Acts only when the sixth field holds exactly one character. Clearing the field gives
            // length 0 and does nothing.
            if (s.length == 1) {

                // Focus the first empty digit and flag every empty one
                var fieldsFilled = true

                // The first empty field takes focus. Once fieldsFilled turns false, later empty
                // fields are only flagged. For example, with fields 2 and 4 empty, field 2 gets
                // focus and both fields get an error set.
                if (etOTP1.text.isNullOrEmpty()) {
                    etOTP1.requestFocus()
                    etOTP1.error = ""
                    fieldsFilled = false
                }
                if (etOTP2.text.isNullOrEmpty()) {
                    if (fieldsFilled) {
                        etOTP2.requestFocus()
                    }
                    etOTP2.error = ""
                    fieldsFilled = false
                }
                if (etOTP3.text.isNullOrEmpty()) {
                    if (fieldsFilled) {
                        etOTP3.requestFocus()
                    }
                    etOTP3.error = ""
                    fieldsFilled = false
                }
                if (etOTP4.text.isNullOrEmpty()) {
                    if (fieldsFilled) {
                        etOTP4.requestFocus()
                    }
                    etOTP4.error = ""
                    fieldsFilled = false
                }
                if (etOTP5.text.isNullOrEmpty()) {
                    if (fieldsFilled) {
                        etOTP5.requestFocus()
                    }
                    etOTP5.error = ""
                    fieldsFilled = false
                }
                if (etOTP6.text.isNullOrEmpty()) {
                    if (fieldsFilled) {
                        etOTP6.requestFocus()
                    }
                    etOTP6.error = ""
                    fieldsFilled = false
                }

                if (fieldsFilled) {
                    val vm = securityViewModel
                    // Rebuilds the OTP from scratch in field order 1 to 6, trimming each field, so
                    // an OTP from an earlier attempt is not appended to.
                    vm.setOtp("")
                    vm.setOtp(vm.otp() + etOTP1.text.toString().trim())
                    vm.setOtp(vm.otp() + etOTP2.text.toString().trim())
                    vm.setOtp(vm.otp() + etOTP3.text.toString().trim())
                    vm.setOtp(vm.otp() + etOTP4.text.toString().trim())
                    vm.setOtp(vm.otp() + etOTP5.text.toString().trim())
                    vm.setOtp(vm.otp() + etOTP6.text.toString().trim())
                    securityViewModel.verifyOtp()
                }
            }
        }

        override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            //no-op
        }

        override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            //no-op
        }
    }

    override fun navigateBack() {
        navController().f()
    }

    override fun otpScreenType(): Int {
        return 1
    }

    // Resend uses the same forgot-PIN OTP request as the forgot button on the PIN entry screen.
    override fun resendOtp() {
        securityViewModel.requestForgotPinOtp()
    }

    class OtpStateObserver(
        val viewModel: SecurityViewModel,
        val fragment: ForgotPinOTPFragment
    ) : (Resource<*>?) -> Unit {
        override fun invoke(resource: Resource<*>?) {
            // OtpStateHandler receives this observer, and through it the view model and the
            // fragment.
            resource?.handle(OtpStateHandler(this))
        }

    }
}
