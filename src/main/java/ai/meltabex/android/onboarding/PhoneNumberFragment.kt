/*
 * Lets the user enter a phone number and asks the shared onboarding view model to request an OTP
 * for it. Pressing next is ignored while busy. Otherwise the number is checked first for emptiness
 * and then with the phone number validator, and any failure focuses the field and shows a message.
 * Only a number that passes both checks calls requestOtp. Its results from phoneResult are passed
 * to PhoneResultHandler.
 */
package ai.meltabex.android.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.R
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.util.observe
import app.common.core.onboarding.PhoneNumberBinding
import app.common.core.onboarding.PhoneResultHandler
import ai.meltabex.android.common.Validators

class PhoneNumberFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated; reading it earlier throws an uninitialized lateinit error.
     */
    lateinit var gOnBoardingViewModel: OnBoardingViewModel

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, args: Bundle?): View =
            inflater.inflate(R.layout.fragment_phone_number, parent, false)

    override fun onViewCreated(view: View, args: Bundle?) {
        super.onViewCreated(view, args)

        // Activity scope gives the same instance OTPFragment uses, so the number entered here
        // remains available on the OTP screen.
        val viewModel =
                ViewModelProviders.of(requireActivity()).get(OnBoardingViewModel::class.java)

        observe(viewModel.phoneResult()) {
            it?.handle(PhoneResultHandler(viewModel, this))
        }

        this.gOnBoardingViewModel = viewModel

        val binding = PhoneNumberBinding.bind(view)
        // Tying the binding to the view lifecycle stops its updates once the view is destroyed.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.btnNext.setOnClickListener {
            if (!isBusy()) {
                // The message is cleared first so that an error from an earlier press does not
                // stay visible after a valid attempt.
                binding.tvErrorMessage.text = ""
                var isPhoneNumberValid = true
                // An empty number gets the ten-digit prompt and never reaches the validator; a
                // non-empty number the validator rejects gets the invalid-number string resource
                // instead.
                if (viewModel.phoneNumber().isEmpty()) {
                    isPhoneNumberValid = false
                    binding.etPhoneNumber.requestFocus()
                    binding.tvErrorMessage.text = "Enter your 10 digit phone number"
                } else {
                    if (!Validators.phoneNumberValidator().isValid(viewModel.phoneNumber())) {
                        isPhoneNumberValid = false
                        binding.etPhoneNumber.requestFocus()
                        binding.tvErrorMessage.setText(R.string.error_invalid_phone_number)
                    }
                }

                if (isPhoneNumberValid) {
                    viewModel.requestOtp()
                }
            }
        }

        // The field is enabled again each time the view is created.
        binding.etPhoneNumber.isEnabled = true

        binding.viewModel = viewModel
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
