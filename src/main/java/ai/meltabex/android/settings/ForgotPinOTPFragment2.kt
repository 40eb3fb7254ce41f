/*
 * Collects a six-digit OTP for PIN recovery on top of BaseOtpFragment. The description shows the
 * mobile number from the activity-scoped SecurityViewModel, and verifyOtpResult is observed
 * through OtpResultObserver for the view's lifetime. otpWatcher is attached only to the sixth
 * field. It checks etOTP1 to etOTP6 in order, focuses the first empty one and flags every empty
 * one. Once all are filled, it rebuilds the code in the view model and calls verifyOtp. Resend and
 * back are routed through the base class hooks onResend and onBack.
 */
package ai.meltabex.android.settings

import ai.meltabex.android.R

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProviders

import ai.meltabex.android.base.BaseOtpFragment
import ai.meltabex.android.account.security.SecurityViewModel
import ai.meltabex.android.util.ViewUtils.observe

class ForgotPinOTPFragment2 : BaseOtpFragment() {
    private lateinit var securityViewModel: SecurityViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_forgot_pin_otp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The watcher for etMobileOTP comes from the base class, and this field takes initial
        // focus.
        requireView().findViewById<AppCompatEditText>(R.id.etMobileOTP)
            .addTextChangedListener(createTextWatcher())
        requireView().findViewById<AppCompatEditText>(R.id.etMobileOTP).requestFocus()

        // Back is ignored while isBusy() reports work in progress.
        requireView().findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener {
            if (!isBusy()) {
                onBack()
            }
        }

        val act = requireActivity()
        // Any fragment that asks this same activity for SecurityViewModel gets the same instance,
        // including the PIN screen that requested the OTP.
        securityViewModel = ViewModelProviders.of(act).get(SecurityViewModel::class.java)
        securityViewModel.apply {
            requireView().findViewById<TextView>(R.id.tvOTPDescription)?.apply {
                text = getString(R.string.otp_description, securityViewModel.mobileNumber())
            }
            // Inside apply, this is the view model, so OtpResultObserver receives both it and the
            // fragment; binding to viewLifecycleOwner drops the observer when the view is
            // destroyed.
            observe(viewLifecycleOwner, verifyOtpResult(), OtpResultObserver(this, this@ForgotPinOTPFragment2))
        }

        // Only the last field is watched, so a verification attempt starts when that field
        // receives its digit.
        requireView().findViewById<AppCompatTextView>(R.id.etOTP6).addTextChangedListener(otpWatcher)
    }

    override fun onBack() {
        navController().navigateUp()
    }

    /**
     * Resend makes the same requestOtp call as the PIN screen's forgot button.
     */
    override fun onResend() {
        securityViewModel.requestOtp()
    }

    override fun contentType(): Int {
        return 1
    }

    private val otpWatcher = object: TextWatcher {
        override fun beforeTextChanged(
            sequence: CharSequence?,
            i: Int,
            i1: Int,
            i2: Int,
        ) {
            // NA
        }

        override fun onTextChanged(
            sequence: CharSequence?,
            i: Int,
            i1: Int,
            i2: Int,
        ) {
            // NA
        }

        // Acts only when the sixth field holds exactly one character; clearing it or longer text
        // does nothing.
        override fun afterTextChanged(editable: Editable?) {
            val str = editable?.toString().orEmpty()
            if (str.length == 1) {
                // flow stays true while every field so far is filled; the first empty one takes
                // focus and sets it false, so later empty fields get an error without taking
                // focus, e.g. with fields 2 and 4 empty, field 2 gets focus and both get errors.
                var flow = true

                val etOTP1 = requireView().findViewById<AppCompatTextView>(R.id.etOTP1)!!
                if (etOTP1.text.isNullOrEmpty()) {
                    etOTP1.requestFocus()
                    etOTP1.error = ""
                    flow = false
                }

                val etOTP2 = requireView().findViewById<AppCompatTextView>(R.id.etOTP2)!!
                if (etOTP2.text.isNullOrEmpty()) {
                    if (flow) {
                        etOTP2.requestFocus()
                    }
                    etOTP2.error = ""
                    flow = false
                }

                val etOTP3 = requireView().findViewById<AppCompatTextView>(R.id.etOTP3)!!
                if (etOTP3.text.isNullOrEmpty()) {
                    if (flow) {
                        etOTP3.requestFocus()
                    }
                    etOTP3.error = ""
                    flow = false
                }

                val etOTP4 = requireView().findViewById<AppCompatTextView>(R.id.etOTP4)!!
                if (etOTP4.text.isNullOrEmpty()) {
                    if (flow) {
                        etOTP4.requestFocus()
                    }
                    etOTP4.error = ""
                    flow = false
                }

                val etOTP5 = requireView().findViewById<AppCompatTextView>(R.id.etOTP5)!!
                if (etOTP5.text.isNullOrEmpty()) {
                    if (flow) {
                        etOTP5.requestFocus()
                    }
                    etOTP5.error = ""
                    flow = false
                }

                val etOTP6 = requireView().findViewById<AppCompatTextView>(R.id.etOTP6)!!
                if (etOTP6.text.isNullOrEmpty()) {
                    if (flow) {
                        etOTP6.requestFocus()
                    }
                    etOTP6.error = ""
                    flow = false
                }


                // The code is reset, then the trimmed text of fields 1 to 6 is appended in order,
                // e.g. 4, 0, 9, 1, 7, 3 gives "409173".
                if (flow) {
                    securityViewModel.updateEnteredOtp("")
                    securityViewModel.updateEnteredOtp("${securityViewModel.enteredOtp()}${etOTP1.text.toString().trim()}")
                    securityViewModel.updateEnteredOtp("${securityViewModel.enteredOtp()}${etOTP2.text.toString().trim()}")
                    securityViewModel.updateEnteredOtp("${securityViewModel.enteredOtp()}${etOTP3.text.toString().trim()}")
                    securityViewModel.updateEnteredOtp("${securityViewModel.enteredOtp()}${etOTP4.text.toString().trim()}")
                    securityViewModel.updateEnteredOtp("${securityViewModel.enteredOtp()}${etOTP5.text.toString().trim()}")
                    securityViewModel.updateEnteredOtp("${securityViewModel.enteredOtp()}${etOTP6.text.toString().trim()}")

                    // Called only after all six appends, so the view model holds the complete
                    // code; the result reaches verifyOtpResult, observed above.
                    securityViewModel.verifyOtp()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
