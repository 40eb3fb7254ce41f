/*
 * Collects the saving plan amount and submits the plan. A submit click runs AmountValidator, which
 * also fills the plan details, and only then sends them through submitPlan. The creation result is
 * passed to PlanCreationObserver. A payment activity started by startRazorPay reports back through
 * onActivityResult, which routes to the success or failure screen.
 */
package ai.meltabex.android.wallet.saving_plan.create.financial_freedom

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
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.util.ViewUtils.isCurrentDestination as canNavigate
import ai.meltabex.android.util.ViewUtils.observe
import core.app.common.wallet.savingplan.create.AmountInputBinding
import java.io.Serializable

/**
 * Both startRazorPay and onActivityResult use this request code, so they must stay equal.
 */
const val PAYMENT_REQUEST_CODE = 0

class AmountInputWalletSavingPlanFragment : BaseFragment(), Serializable {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fragment_amount_input_wallet_saving_plan, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = AmountInputBinding.bind(view).also { it.fragment = this }
        val viewModel = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)
        // The validator holds the same view model and binding, so it can show field errors and
        // write the details that are then submitted.
        val validator = AmountValidator(viewModel, binding)

        // This uses the fragment as lifecycle owner, so the observation lasts for the fragment's
        // lifetime rather than its view's.
        observe(this, viewModel.creationResultLiveData(), PlanCreationObserver(viewModel, this))

        binding.backButton.setOnClickListener { navController().navigateUp() }
        binding.submitButton.setOnClickListener {
            // validateAmount fills in planName, code, terms and amounts as a side effect, so it
            // must run before planDetails() is submitted.
            if (validator.validateAmount())
                viewModel.submitPlan(viewModel.planDetails())
        }

        binding.viewModel = viewModel
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code other than PAYMENT_REQUEST_CODE is ignored.
        when (requestCode) {
            PAYMENT_REQUEST_CODE -> when (resultCode) {
                Activity.RESULT_OK ->
                    if (canNavigate(this, R.id.destAmountInputWalletSavingPlanFragment))
                        navController().navigate(R.id.action_to_savingPlanLongTermCreationSuccessFragment2, null, null)
                // RESULT_FIRST_USER leads to the failure screen, RESULT_OK to the success screen,
                // and cancellation or any other code does nothing.
                Activity.RESULT_FIRST_USER ->
                    if (canNavigate(this, R.id.destAmountInputWalletSavingPlanFragment))
                        navController().navigate(R.id.action_to_savingPlanCreationFailureFragment, null, null)
                else -> Unit
            }
        }
    }

    fun startRazorPay(amount: Double, userSavingPlanId: String?) {
        startActivityForResult(
            Intent("ai.meltabex.android.action.RAZOR_PAY_DELEGATE",
                Uri.Builder()
                    .scheme("app")
                    .authority("meltabex")
                    .path("razorpay")
                    .appendQueryParameter("amount", amount.toString())
                    .appendQueryParameter("userSavingPlanId", userSavingPlanId)
                    .build()),
            PAYMENT_REQUEST_CODE
        )
    }
}
