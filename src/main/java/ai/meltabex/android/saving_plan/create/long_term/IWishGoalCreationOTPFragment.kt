/*
 * Hosts the OTP entry screen that finishes creating a long-term goal, built on BaseOtpFragment.
 * onViewCreated focuses the OTP field and shows which mobile number the code went to. It creates
 * one ResendOtpAction that the retry button and the watcher on the sixth digit box both use, so
 * they share the same single-registration guard for the result observer. The activity-scoped
 * SavingPlanViewModel is stored last, and requestOtp depends on it.
 */
package ai.meltabex.android.saving_plan.create.long_term

import ai.meltabex.android.R
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.ViewIds
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.base.BaseOtpFragment

class IWishGoalCreationOTPFragment : BaseOtpFragment() {

    /**
     * Must be assigned before requestOtp runs, since reading an unassigned lateinit property
     * throws.
     */
    lateinit var savingPlanViewModel: SavingPlanViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_iwish_goal_creation_ot, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatEditText>(ViewIds.etMobileOTP).requestFocus()

        requireView().findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            navigateBack()
        }

        requireView().findViewById<AppCompatEditText>(ViewIds.etMobileOTP).addTextChangedListener(otpWatcher())

        val sharedViewModel = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)
        requireView().findViewById<TextView>(ViewIds.tvTitle).apply {
            // Uses mobileNumber when it is non-empty and otherwise falls back to registeredMobile,
            // shown after the +91 prefix.
            text = "OTP has been sent to +91 " + if (sharedViewModel.mobileNumber.isNotEmpty()) sharedViewModel.mobileNumber else sharedViewModel.registeredMobile
        }
            val resendOtp = ResendOtpAction(sharedViewModel, this)

        requireView().findViewById<Button>(ViewIds.btnRetry).setOnClickListener(RetryClickListener(resendOtp, this))
        // Only the sixth box is watched; the watcher itself checks all six boxes before verifying.
        requireView().findViewById<AppCompatTextView>(ViewIds.etOTP6).addTextChangedListener(OtpTextWatcher(sharedViewModel, resendOtp, this))
        savingPlanViewModel = sharedViewModel
    }

    override fun navigateBack() {
        navController().navigateUp()
    }

    override fun requestOtp() {
            savingPlanViewModel.requestOtp()
    }

    override fun getProgressStep() = 2

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
