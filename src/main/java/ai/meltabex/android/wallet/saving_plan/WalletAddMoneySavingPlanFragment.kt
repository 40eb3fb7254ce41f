/*
 * Lets the user enter an amount to add to the selected saving plan, then hands payment to another
 * activity through an implicit intent. A click on the add button validates the amount, reads the
 * selected plan's id from the activity-scoped SavingPlanViewModel, and starts the payment activity
 * for a result. onActivityResult then opens a success or failure screen based on the result code.
 * Each of those navigations is guarded by a destination check.
 */
package ai.meltabex.android.wallet.saving_plan

import ai.meltabex.android.R
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.base.BaseFragment
import com.app.core.savings.FragmentAddFundsBinding
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.util.isCurrentDestination as checkAndShowTourIfApplicable
import ai.meltabex.android.util.ViewUtils.showErrorRes as setFieldError
import ai.meltabex.android.util.showError as toast
import com.app.core.wallet.plan.WalletAddMoneySavingPlanFragmentDirections

class WalletAddMoneySavingPlanFragment : BaseFragment() {


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_funds, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = FragmentAddFundsBinding.bind(view)
        binding.lifecycleOwner = this
        val savingPlanViewModel = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)


        // A local function, so it can capture binding. A rejected entry shows both a toast and a
        // field error. Example: "49.5" parses to 49.5, which is below 50, so it fails; "50"
        // passes; "abc" parses to null and fails.
        fun isAmountValid(): Boolean {
            val amount = binding.etTotalAmount.text.toString().trim()
            // Minimum amount, compared against the parsed double, so 50 itself is accepted.
            val minSaveAmount = 50
            // isBlank is checked first so an empty entry is rejected before parsing.
            val parsedAmount = amount.toDoubleOrNull()
            return if (amount.isBlank() || parsedAmount == null || parsedAmount < minSaveAmount) {
                toast(R.string.error_min_save_amount)
                setFieldError(binding.etTotalAmount, R.string.error_required)
                false
            } else true
        }

        binding.btnAddFunds.setOnClickListener {
            if (isAmountValid()) {
                val saveAmount = binding.etTotalAmount.text.toString().trim().toDouble()
                // With no selected plan, the id falls back to an empty string and is still sent.
                val createdId = savingPlanViewModel.selectedPlan()?.id ?: ""
                val finalId = createdId
                launchRazorpay(saveAmount, finalId)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun launchRazorpay(amount: Double, id: String) {
        // The amount and plan id travel as query parameters of the intent's data URI. The amount
        // uses Double.toString, so an entry of 50 is sent as 50.0.
        val intent = Intent("ai.meltabex.android.action.RAZOR_PAY_DELEGATE",
                Uri.Builder().scheme("app").authority("meltabex").path("razorpay")
                        .appendQueryParameter("amount", amount.toString())
                        .appendQueryParameter("userSavingPlanId", id)
                        .build())
        // Request code 0 is the only code that onActivityResult handles.
        startActivityForResult(intent, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_OK leads to the success screen and RESULT_FIRST_USER to the failure screen; any
        // other code, such as RESULT_CANCELED, keeps the user on this screen.
        if (requestCode == 0) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // Navigation happens only when checkAndShowTourIfApplicable returns true for
                    // this fragment's destination id.
                    if (checkAndShowTourIfApplicable(R.id.destWalletAddMoneySavingPlanFragment)) {
                        navController.navigate(WalletAddMoneySavingPlanFragmentDirections.actionToPaymentSuccess())
                    }
                }
                Activity.RESULT_FIRST_USER -> {
                    if (checkAndShowTourIfApplicable(R.id.destWalletAddMoneySavingPlanFragment)) {
                        navController.navigate(WalletAddMoneySavingPlanFragmentDirections.actionToPaymentFailure())
                    }
                }
            }
        }
    }
}
