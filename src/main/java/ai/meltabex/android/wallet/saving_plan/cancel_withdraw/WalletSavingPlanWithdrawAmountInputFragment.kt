/*
 * Runs the withdrawal amount screen. It binds its layout to the activity-scoped
 * SavingPlanViewModel and copies the view model's amount text into the amount field. When the view
 * model reports confirmation, it moves to the next withdrawal step.
 */
package ai.meltabex.android.wallet.saving_plan.cancel_withdraw

import ai.meltabex.android.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.util.ViewUtils.isCurrentDestination as canNavigate
import ai.meltabex.android.util.ViewUtils.observe
import ai.meltabex.android.util.setTextValue
import core.app.common.wallet.savingplan.withdraw.WalletSavingPlanWithdrawDirections
import core.app.common.wallet.savingplan.withdraw.WithdrawAmountInputBinding

class WalletSavingPlanWithdrawAmountInputFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fragment_wallet_saving_plan_withdraw_amount_input, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = WithdrawAmountInputBinding.bind(view).also { it.fragment = this }
        // The view model comes from the activity, not the fragment, so values set on earlier
        // screens in the same activity are read here.
        val viewModel = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)
        observe(this, viewModel.amountTextLiveData()) { amount -> setTextValue(binding.amountText, amount) }
        // Only an exact true triggers navigation; null and false are ignored.
        observe(this, viewModel.confirmedLiveData()) { if (it == true) navigateToNextStep() }
        binding.viewModel = viewModel
    }

    fun navigateToNextStep() {
        // LiveData can redeliver a stored true when observation restarts, and this check on the
        // screen's destination id is what decides whether navigate runs again.
        if (canNavigate(this, R.id.destWalletSavingPlanWithdrawAmountInputFragment))
            navController().navigate(WalletSavingPlanWithdrawDirections.toNextStep())
    }
}
