/*
 * Runs the OTP entry step, sharing the activity-scoped AccountCreateViewModel with the
 * personal-details screen. The view model's otpState is rendered through OtpStateObserver. An
 * OtpTextWatcher on the last digit field assembles and submits the code. NavigationClickListener
 * handles both controls: index 1 on the resend button calls resendOtp, and index 0 on the toolbar
 * arrow navigates up only while nothing is in progress.
 */
package ai.meltabex.android.account.create

import ai.meltabex.android.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.base.BaseOtpFragment
import com.app.core.ui.FormBindingHost
import com.app.core.ui.OtpBinding
import ai.meltabex.android.account.create.AccountCreateViewModel
import ai.meltabex.android.util.getDrawableImage
import ai.meltabex.android.util.observe
import kotlinx.android.synthetic.main.fragment_aadhaar_validate.*

class AadhaarValidateFragment : BaseOtpFragment() {

    // Assigned in onViewCreated, so calling onResend before then throws
    // UninitializedPropertyAccessException.
    lateinit var createAccountViewModelGlobal: AccountCreateViewModel

    fun getStepIndex(): Int = 2

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_aadhaar_validate, container, false)

    override fun onBack() {
        navController().navigateUp()
    }

    override fun onResend() {
        createAccountViewModelGlobal.resendOtp()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        etMobileOTP.addTextChangedListener(createTextWatcher())
        val otpBinding = OtpBinding.bind(view)
        otpBinding.lifecycleOwner = this
        setupToolbar(otpBinding.toolbar)
        createAccountViewModelGlobal = ViewModelProviders.of(requireActivity()).get(
            AccountCreateViewModel::class.java
        )
        observe(
            createAccountViewModelGlobal.otpState,
            OtpStateObserver(createAccountViewModelGlobal, this)
        )
        // Only the sixth digit field gets this watcher, so submission is checked after an edit to
        // that field.
        etOTP6
            .addTextChangedListener(OtpTextWatcher(createAccountViewModelGlobal, this))
        btnResendOTP.setOnClickListener(
            NavigationClickListener(
                1,
                createAccountViewModelGlobal
            )
        )
        (otpBinding as FormBindingHost)
            .apply {
                // Shows the waiting text and moves focus to etMobileOTP once the screen is wired
                // up.
                this@AadhaarValidateFragment.tvRetrievingOTP.text = getString(R.string.waiting_for_otp)
                this@AadhaarValidateFragment.etMobileOTP.requestFocus()
            }
    }

    // Both properties read isInProgress(), so back navigation and OTP submission are blocked under
    // the same condition.
    @get:JvmName("isBusyNow")
    val isBusy: Boolean
        get() = isInProgress()

    val isResendPending: Boolean
        get() = isInProgress()

    private fun setupToolbar(toolbar: Toolbar) {
        toolbar.apply {
            navigationIcon = getDrawableImage(R.drawable.ic_arrow_back_grey)
            // Index 0 makes the listener call onBack, but only when isResendPending is false.
            setNavigationOnClickListener(
                NavigationClickListener(
                    0,
                    this@AadhaarValidateFragment
                )
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
