/*
 * Shows the withdrawal beneficiary screen. It hands the layout binding this fragment and the
 * activity-scoped SavingPlanViewModel, and the layout's own bindings handle all input and actions.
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
import core.app.common.wallet.savingplan.withdraw.WalletSavingPlanWithdrawBeneficiaryBinding

class WalletSavingPlanWithdrawBeneficiaryFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fragment_wallet_saving_plan_withdraw_beneficiary, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment is set on the binding so that layout expressions can call back into it.
        val binding = WalletSavingPlanWithdrawBeneficiaryBinding.bind(view).also { it.fragment = this }
        // The activity scope lets this screen share withdrawal state with the amount input screen.
        binding.viewModel = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)
    }
}
