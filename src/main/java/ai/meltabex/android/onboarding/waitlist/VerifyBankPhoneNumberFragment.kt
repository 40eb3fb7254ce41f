/*
 * Runs the six-box OTP screen that follows account creation, using an AccountCreateViewModel
 * shared at activity scope. When the view is created it asks for an OTP, shows the phone number if
 * one is known, and sends OTP state updates to a ResourceObserver. A watcher on the sixth box
 * builds the full code in the view model from all six boxes and calls onOtpComplete once none is
 * empty. The view model is stored in createAccountViewModel only at the end of onViewCreated, so
 * onResendClicked works only after that.
 */
package ai.meltabex.android.onboarding.waitlist

import ai.meltabex.android.R
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProviders
import app.core.shared.base.BaseOtpFragment
import app.core.shared.onboarding.account.AccountCreateViewModel
import app.core.shared.signup.handlers.ResourceObserver
import app.core.shared.util.observeData
import app.core.shared.util.setRippleEnabled
import app.core.shared.util.visible

class VerifyBankPhoneNumberFragment : BaseOtpFragment() {

    /**
     * Read by onResendClicked; calling that before onViewCreated finishes throws
     * UninitializedPropertyAccessException.
     */
    lateinit var createAccountViewModel: AccountCreateViewModel
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_verify_bank_phone_number, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The back arrow is hidden but still wired; taps are ignored while isProcessing is true.
        view.findViewById<AppCompatImageView>(R.id.ivBack).visible(false)
        view.findViewById<AppCompatImageView>(R.id.ivBack).setRippleEnabled()
        view.findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener {
            if(!isProcessing)
                navigateBack()
        }
        view.findViewById<AppCompatEditText>(R.id.etMobileOTP).addTextChangedListener(otpTextWatcher())
        requireView().findViewById<AppCompatEditText>(R.id.etMobileOTP).requestFocus()
        // Scoped to the activity, so other fragments in the same activity share this instance and
        // its phone number and OTP state.
        val viewModel: AccountCreateViewModel = ViewModelProviders.of(
            requireActivity()
        ).get(AccountCreateViewModel::class.java)
        // Runs on every onViewCreated, so a new OTP is requested each time the view is rebuilt,
        // such as on returning from the back stack.
        viewModel.requestOtp()
        // The safe call skips this when the layout has no such view. A null or empty phone number
        // falls back to the fixed sentence.
        view.findViewById<AppCompatTextView>(R.id.tvOTPDescription)?.let { textView->
            textView.text = if(viewModel.phoneNumber().isNullOrEmpty()) "We have sent an OTP on your registered number with ICICI bank. Enter it below to proceed." else
                this@VerifyBankPhoneNumberFragment.getString(R.string.otp_description,viewModel.phoneNumber())
        }
        // Null emissions are skipped. Each other value is passed to a ResourceObserver bound to
        // this fragment.
        observeData(viewModel.otpState()) {
            it?.observe(ResourceObserver(this))
        }
        // Only the sixth box is watched. A check runs only when its text is exactly one character,
        // so clearing it or pasting several characters does nothing.
        requireView().findViewById<AppCompatTextView>(R.id.etOTP6).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val text = editable?.toString() ?: ""
                if (text.length == 1) {
                    val etOTP1 = view.findViewById<AppCompatTextView>(R.id.etOTP1)
                    val etOTP2 = view.findViewById<AppCompatTextView>(R.id.etOTP2)
                    val etOTP3 = view.findViewById<AppCompatTextView>(R.id.etOTP3)
                    val etOTP4 = view.findViewById<AppCompatTextView>(R.id.etOTP4)
                    val etOTP5 = view.findViewById<AppCompatTextView>(R.id.etOTP5)
                    val etOTP6 = view.findViewById<AppCompatTextView>(R.id.etOTP6)
                    // Focus the first empty box; complete only when all six are filled
                    var isFilled = true
                    if (etOTP1.text.isNullOrEmpty()) {
                        isFilled = false
                        etOTP1.requestFocus()
                        etOTP1.error = ""
                    }

                    if (etOTP2.text.isNullOrEmpty()) {
                        if (isFilled) {
                            etOTP2.requestFocus()
                        }
                        etOTP2.error = ""
                        isFilled = false
                    }

                    if (etOTP3.text.isNullOrEmpty()) {
                        if (isFilled) {
                            etOTP3.requestFocus()
                        }
                        etOTP3.error = ""
                        isFilled = false
                    }

                    if (etOTP4.text.isNullOrEmpty()) {
                        if (isFilled) {
                            etOTP4.requestFocus()
                        }
                        etOTP4.error = ""
                        isFilled = false
                    }

                    if (etOTP5.text.isNullOrEmpty()) {
                        if (isFilled) {
                            etOTP5.requestFocus()
                        }
                        etOTP5.error = ""
                        isFilled = false
                    }

                    if (etOTP6.text.isNullOrEmpty()) {
                        if (isFilled) {
                            etOTP6.requestFocus()
                        }
                        etOTP6.error = ""
                        isFilled = false
                    }
                    // The OTP is reset to "" and then built by appending each trimmed box in order
                    // 1 to 6, so boxes 1–6 holding "1".."6" give "123456". Without the reset, an
                    // earlier code would remain as a prefix.
                    if (isFilled) {
                        viewModel.setOtp("")
                        viewModel.setOtp("${viewModel.otpValue()}${etOTP1.text.toString().trim()}")
                        viewModel.setOtp("${viewModel.otpValue()}${etOTP2.text.toString().trim()}")
                        viewModel.setOtp("${viewModel.otpValue()}${etOTP3.text.toString().trim()}")
                        viewModel.setOtp("${viewModel.otpValue()}${etOTP4.text.toString().trim()}")
                        viewModel.setOtp("${viewModel.otpValue()}${etOTP5.text.toString().trim()}")
                        viewModel.setOtp("${viewModel.otpValue()}${etOTP6.text.toString().trim()}")
                        // Called only after all six appends, so the view model sees the complete
                        // code.
                        viewModel.onOtpComplete()
                    }
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }
        })
        // Assigned after all listeners and observers are registered.
        createAccountViewModel = viewModel
    }

    override fun navigateBack() {
        navController().popBackStack()
    }

    /**
     * Depends on createAccountViewModel having been assigned in onViewCreated.
     */
    override fun onResendClicked() {
        createAccountViewModel.resendOtp()
    }

    override fun getStep(): Int = 1

}
