/*
 * Collects a six-digit code sent to the bank-linked phone number and submits it for verification.
 * The entry field gets the watcher from BaseOtpFragment's createTextWatcher. When the sixth digit
 * field receives a character, all six fields are checked and the joined code goes to the
 * activity-scoped BankAccountValidationViewModel. Results come back through verifyOtpResult and
 * are passed to a VerifyResultHandler. The onResend and onBack overrides request a new code and
 * navigate up.
 */
package ai.meltabex.android.bank_account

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
import ai.meltabex.android.ViewIds
import com.app.core.bankaccount.BankAccountValidationViewModel
import com.app.core.bankaccount.VerifyResultHandler
import ai.meltabex.android.base.BaseOtpFragment
import ai.meltabex.android.util.ViewUtils

class VerifyBankPhoneNumberFragment : BaseOtpFragment() {

    /**
     * Assigned only at the end of onViewCreated, so onResend must not run before that or the
     * lateinit read throws.
     */
    private lateinit var _bankAccountValidationViewModel: BankAccountValidationViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_verify_bank_phone_number, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back is ignored while isInProgress() returns true.
        requireView().findViewById<AppCompatImageView>(ViewIds.ivBack).setOnClickListener {
            if (!isInProgress()) onBack()
        }

        requireView().findViewById<AppCompatEditText>(ViewIds.etMobileOTP).addTextChangedListener(
            createTextWatcher()
        )
        // Focus starts on the entry field, so typing can begin without a tap.
        requireView().findViewById<AppCompatEditText>(ViewIds.etMobileOTP).requestFocus()

        val viewModel =
            ViewModelProviders.of(requireActivity())[BankAccountValidationViewModel::class.java]
        // Outcomes of the verifyOtp call below arrive here; null values are ignored.
        ViewUtils.observe(this, viewModel.verifyOtpResult()) {
            it?.handle(VerifyResultHandler(this))
        }


        requireView().findViewById<AppCompatTextView>(ViewIds.etOTP6)
            .addTextChangedListener(object : TextWatcher {

                // Once the last digit is typed, flag empty digit fields or verify the full code.
                override fun afterTextChanged(p0: Editable?) {
                    val text = p0?.toString() ?: ""
                    // Acts only when the sixth field holds exactly one character; clearing it or a
                    // longer value does nothing.
                    if (text.length == 1) {
                        // Stays true until an empty field is found. It also makes only the first
                        // empty field take focus, since later checks request focus only while it
                        // is still true. Example: fields 2 and 4 empty, so both are flagged, focus
                        // lands on field 2, and nothing is verified.
                        var isValidMobileOTP = true

                        val otp1 = requireView().findViewById<AppCompatTextView>(ViewIds.etOTP1)

                        if (otp1.text.isNullOrEmpty()) {
                            otp1.requestFocus()
                            otp1.error = ""
                            isValidMobileOTP = false
                        }
                        val otp2 = requireView().findViewById<AppCompatTextView>(ViewIds.etOTP2)
                        if (otp2.text.isNullOrEmpty()) {
                            if (isValidMobileOTP) otp2.requestFocus()
                            otp2.error = ""
                            isValidMobileOTP = false
                        }

                        val otp3 = requireView().findViewById<AppCompatTextView>(ViewIds.etOTP3)
                        if (otp3.text.isNullOrEmpty()) {
                            if (isValidMobileOTP) otp3.requestFocus()
                            otp3.error = ""
                            isValidMobileOTP = false
                        }

                        val otp4 = requireView().findViewById<AppCompatTextView>(ViewIds.etOTP4)
                        if (otp4.text.isNullOrEmpty()) {
                            if (isValidMobileOTP)
                                otp4.requestFocus()
                            otp4.error = ""
                            isValidMobileOTP = false
                        }

                        val otp5 = requireView().findViewById<AppCompatTextView>(ViewIds.etOTP5)
                        if (otp5.text.isNullOrEmpty()) {
                            if (isValidMobileOTP) otp5.requestFocus()
                            otp5.error = ""
                            isValidMobileOTP = false
                        }

                        val otp6 = requireView().findViewById<AppCompatTextView>(ViewIds.etOTP6)
                        if (otp6.text.isNullOrEmpty()) {
                            if (isValidMobileOTP) otp6.requestFocus()
                            otp6.error = ""
                            isValidMobileOTP = false
                        }


                        // With every field filled, the trimmed texts are joined in field order,
                        // e.g. "4","8","1","0","7","3" gives "481073", which is passed to
                        // verifyOtp.
                        if (isValidMobileOTP) {
                            val otp =
                                otp1.text.trim().toString() + otp2.text.trim()
                                    .toString() + otp3.text.trim().toString() +
                                        otp4.text.trim().toString() + otp5.text.trim()
                                    .toString() + otp6.text.trim().toString()
                            viewModel.verifyOtp(otp)
                        }
                    }
                }

                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

                override fun onTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

            }
            )
        // Kept for onResend, which otherwise has no reference to the view model.
        _bankAccountValidationViewModel = viewModel

    }


    /**
     * Steps back one destination in the navigation graph, unlike the other two screens, which
     * finish the activity.
     */
    override fun onBack() {
        navController().navigateUp()
    }

    override fun onResend() {
        // Asks the shared view model to send a new code.
        _bankAccountValidationViewModel.requestOtp()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun contentType() = 1
}
