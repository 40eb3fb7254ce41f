/*
 * Binds the saving plan withdraw screens by hand. The amount screen builds the amount text digit
 * by digit through the view model. The beneficiary screen reads that text once, starts the
 * withdraw, and follows withdrawResult until a success turns its button into a way back to plan
 * details.
 */
package core.app.common.wallet.savingplan.withdraw

import ai.meltabex.android.R
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.keypad.NumberKeyPadView
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.saving_plan.asRupee
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

/** The data binding of fragment_wallet_saving_plan_withdraw_amount_input: the keypad types the amount, Next confirms it. */
class WithdrawAmountInputBinding private constructor(root: View) : ViewDataBinding(root) {
    val amountText: TextView = root.findViewById(R.id.amountText)
    private val keypad = NumberKeyPadView(root.findViewById(R.id.includedNumberKeyPad))
    private val tvWithdrawError: TextView = root.findViewById(R.id.tvWithdrawError)
    var fragment: Fragment? = null

    var viewModel: SavingPlanViewModel? = null
        set(vm) {
            field = vm ?: return
            // Sends the stored text, or an empty string if there is none, back through
            // setWithdrawAmount before any key is pressed.
            vm.setWithdrawAmount(vm.amountTextLiveData().value.orEmpty())
            // Appends the digit, strips leading zeros and keeps at most 7 characters. For example,
            // "0" plus 5 gives "5", a first 0 gives "", and "1234567" plus 8 stays "1234567".
            keypad.onNumberClick = { vm.setWithdrawAmount((vm.amountTextLiveData().value.orEmpty() + it).trimStart('0').take(7)) }
            // Drops the last character; empty text stays empty.
            keypad.onBackspaceClick = { vm.setWithdrawAmount(vm.amountTextLiveData().value.orEmpty().dropLast(1)) }
            root.findViewById<View>(R.id.btnWithdrawNext).setOnClickListener { tvWithdrawError.text = vm.confirmWithdrawAmount() }
        }

    companion object {
        @JvmStatic
        fun bind(view: View) = WithdrawAmountInputBinding(view)
    }
}

/** The data binding of fragment_wallet_saving_plan_withdraw_beneficiary: withdraw to the bank account, then done. */
class WalletSavingPlanWithdrawBeneficiaryBinding private constructor(root: View) : ViewDataBinding(root) {
    private val tvWithdrawSummary: TextView = root.findViewById(R.id.tvWithdrawSummary)
    private val tvWithdrawStatus: TextView = root.findViewById(R.id.tvWithdrawStatus)
    private val btnWithdraw: Button = root.findViewById(R.id.btnWithdraw)
    var fragment: Fragment? = null

    var viewModel: SavingPlanViewModel? = null
        set(vm) {
            field = vm ?: return
            // The fragment must be assigned before viewModel, because its view lifecycle owner
            // scopes the observer below.
            val owner = fragment!!.viewLifecycleOwner
            // The amount is read once, and missing or non-numeric text becomes 0. The same
            // captured value appears in the done message.
            val amount = vm.amountTextLiveData().value?.toIntOrNull() ?: 0
            tvWithdrawSummary.text = root.context.getString(R.string.withdraw_summary, amount.asRupee(), vm.selectedPlan()?.neoSavingPlanName.orEmpty())
            btnWithdraw.setOnClickListener { vm.withdraw() }
            vm.withdrawResult().observe(owner) { rs ->
                btnWithdraw.isEnabled = rs?.status != Resource.Status.LOADING
                if (rs?.status == Resource.Status.ERROR) tvWithdrawStatus.text = rs.message
                // Only a success goes past this point; after an error, the message stays and the
                // withdraw button works again.
                if (rs?.status != Resource.Status.SUCCESS) return@observe
                tvWithdrawStatus.text = root.context.getString(R.string.withdraw_done, amount.asRupee(), rs.data?.neoSavingPlanBalance?.asRupee())
                btnWithdraw.setText(R.string.done)
                // After a success, the same button pops back to plan details and keeps that
                // screen.
                btnWithdraw.setOnClickListener { NavHostFragment.findNavController(fragment!!).popBackStack(R.id.destWalletSavingPlanDetailsFragment, false) }
            }
        }

    companion object {
        @JvmStatic
        fun bind(view: View) = WalletSavingPlanWithdrawBeneficiaryBinding(view)
    }
}
