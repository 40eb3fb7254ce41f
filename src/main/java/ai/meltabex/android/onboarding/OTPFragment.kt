/*
 * Collects a six-box one-time code and submits it through the onboarding view model shared across
 * the activity. A text watcher on the sixth box acts as the trigger: when that box receives a
 * single character, boxes one to six are checked in order. Any empty box gets an error, and focus
 * moves to the first empty one. If none are empty, the trimmed box texts are joined into the view
 * model's otp and submitOtp is called. Results from otpResult go to OtpResultHandler, and
 * navigateNext then moves to the home screen.
 */
package ai.meltabex.android.onboarding

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.R
import ai.meltabex.android.analytics.AnalyticsTracker
import ai.meltabex.android.base.BaseOtpFragment
import ai.meltabex.android.util.isCurrentDestination
import ai.meltabex.android.util.observe
import app.common.core.onboarding.OnBoardingDirections
import app.common.core.onboarding.OtpBinding
import app.common.core.onboarding.OtpResultHandler

class OTPFragment : BaseOtpFragment() {

    /**
     * Assigned in onViewCreated; onResend reads it, so a call before the view exists throws an
     * uninitialized lateinit error.
     */
    lateinit var onBoardingViewModelGlobal: OnBoardingViewModel

    override fun contentType(): Int {
        return 1
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, args: Bundle?): View =
            inflater.inflate(R.layout.fragment_otp, parent, false)

    override fun onViewCreated(view: View, args: Bundle?) {
        super.onViewCreated(view, args)
        val binding = OtpBinding.bind(view)
        binding.lifecycleOwner = this


        // Activity scope gives the same instance PhoneNumberFragment obtains, so the number and
        // OTP state survive the move between screens.
        val viewModel =
                ViewModelProviders.of(requireActivity()).get(OnBoardingViewModel::class.java)
        this.onBoardingViewModelGlobal = viewModel

        // Each non-null result is handed to OtpResultHandler along with the view model and this
        // fragment; a null emission does nothing.
        observe(viewModel.otpResult()) { users ->
            users?.handle(OtpResultHandler(viewModel, this))
        }

        requireView().findViewById<AppCompatTextView>(R.id.etOTP6).apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val string = s?.toString() ?: ""
                    // The watcher runs on every edit, but only a text of exactly one character
                    // continues, so clearing the box or pasting two characters triggers nothing.
                    if (string.length == 1) {
                        val one = requireView().findViewById<AppCompatTextView>(R.id.etOTP1).text
                        // isValid also means no empty box has been seen yet, so focus goes only to
                        // the first gap; with boxes 2 and 4 empty, box 2 gets focus and both get
                        // an error.
                        var isValid = true
                        if (one.isNullOrEmpty()) {
                            isValid = false
                            requireView().findViewById<AppCompatTextView>(R.id.etOTP1).requestFocus()
                            requireView().findViewById<TextView>(R.id.etOTP1).error = ""
                        }

                        val two = requireView().findViewById<AppCompatTextView>(R.id.etOTP2).text
                        if (two.isNullOrEmpty()) {
                            if (isValid) {
                                requireView().findViewById<AppCompatTextView>(R.id.etOTP2)
                                        .requestFocus()
                            }
                            requireView().findViewById<TextView>(R.id.etOTP2).error = ""
                            isValid = false
                        }

                        val three = requireView().findViewById<AppCompatTextView>(R.id.etOTP3).text
                        if (three.isNullOrEmpty()) {
                            if (isValid) {
                                requireView().findViewById<AppCompatTextView>(R.id.etOTP3)
                                        .requestFocus()
                            }
                            requireView().findViewById<TextView>(R.id.etOTP3).error = ""
                            isValid = false
                        }

                        val four = requireView().findViewById<AppCompatTextView>(R.id.etOTP4).text
                        if (four.isNullOrEmpty()) {
                            if (isValid) {
                                requireView().findViewById<AppCompatTextView>(R.id.etOTP4)
                                        .requestFocus()
                            }
                            requireView().findViewById<TextView>(R.id.etOTP4).error = ""
                            isValid = false
                        }

                        val five = requireView().findViewById<AppCompatTextView>(R.id.etOTP5).text
                        if (five.isNullOrEmpty()) {

                            if (isValid) {
                                requireView().findViewById<AppCompatTextView>(R.id.etOTP5)
                                        .requestFocus()
                            }
                            requireView().findViewById<TextView>(R.id.etOTP5).error = ""
                            isValid = false
                        }

                        val six = requireView().findViewById<AppCompatTextView>(R.id.etOTP6).text
                        if (six.isNullOrEmpty()) {
                            if (isValid) {
                                requireView().findViewById<AppCompatTextView>(R.id.etOTP6)
                                        .requestFocus()
                            }
                            requireView().findViewById<TextView>(R.id.etOTP6).error = ""
                            isValid = false
                        }

                        if (isValid) {
                            // otp is reset before appending so an earlier attempt is not carried
                            // over; boxes holding 1,2,3,4,5,6 in order yield "123456".
                            viewModel.apply {
                                otp = ""
                                otp += "${requireView().findViewById<AppCompatTextView>(R.id.etOTP1).text.toString().trim()}"
                                otp += "${requireView().findViewById<AppCompatTextView>(R.id.etOTP2).text.toString().trim()}"
                                otp += "${requireView().findViewById<AppCompatTextView>(R.id.etOTP3).text.toString().trim()}"
                                otp += "${requireView().findViewById<AppCompatTextView>(R.id.etOTP4).text.toString().trim()}"
                                otp += "${requireView().findViewById<AppCompatTextView>(R.id.etOTP5).text.toString().trim()}"
                                otp += "${requireView().findViewById<AppCompatTextView>(R.id.etOTP6).text.toString().trim()}"
                            }
                            // Runs only after otp is fully built; the outcome arrives later
                            // through the otpResult observer above.
                            viewModel.submitOtp()
                        }
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
        }

        binding.viewModel = viewModel

        // Back presses are ignored while isInProgress reports a request still running.
        binding.btnBack.setOnClickListener {
            if (!isInProgress()) {
                onBack()
            }
        }

        // The mobile OTP field gets the watcher supplied by the base class rather than the per-box
        // logic above.
        requireView().findViewById<AppCompatEditText>(R.id.etMobileOTP).apply {
            addTextChangedListener(createTextWatcher())
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()


    }

    override fun onBack() {
        navController().navigateUp()
    }

    /**
     * Resending is delegated to the shared view model through the field stored in onViewCreated.
     */
    override fun onResend() = onBoardingViewModelGlobal.resendOtp()

    fun navigateNext() {
        // The destination check stops a second call, or a call after leaving this screen, from
        // navigating again or counting the step twice.
        if (isCurrentDestination(R.id.destOTPFragment)) {
            (eventTracker() as AnalyticsTracker).nextStep()
            navController().navigate(OnBoardingDirections.actionToHome())
        }
    }
}
