/*
 * Collects a withdrawal amount for the current saving plan and submits it through the
 * activity-scoped SavingPlanViewModel. A text watcher keeps the withdraw button, the hint and the
 * close-plan link in step with whether the typed amount lies between a fixed minimum and a maximum
 * derived from the plan balance. Tapping withdraw first runs validateAmount, which stores the
 * amount in the view model, and then sends the withdrawal request. Results from
 * getWithdrawalStatus are passed to a BalanceStatusHandler built with this fragment.
 */
package ai.meltabex.android.saving_plan.create

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import ai.meltabex.android.R
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import app.common.core.feature.savingplan.BalanceStatusHandler
import ai.meltabex.android.util.displayAsBlock
import ai.meltabex.android.util.enable
import ai.meltabex.android.util.isCurrentDestination
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.showError

class WithdrawalAmountFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_withdrawal_amount, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            navController.navigateUp()
        }
        // Starts disabled; afterTextChanged turns it on once the text parses to an amount inside
        // the allowed range.
        requireView().findViewById<Button>(R.id.btnWithdraw).enable(false)
        val savingPlanViewModel =
            ViewModelProviders.of(this.requireActivity()).get(SavingPlanViewModel::class.java)
        val minimumAllocation = 50
        // The balance is converted with toInt() and then reduced by 100, so a balance of 1000
        // gives a range of 50 to 900. With no plan or balance the maximum becomes -100, and no
        // amount passes.
        var maximumAllocation = savingPlanViewModel.currentPlan()?.neoSavingPlanBalance?.toInt() ?: 0
        maximumAllocation -= 100
        // Shows each failing rule on the field instead of stopping at the first one, and writes
        // the amount to the view model only when all of them pass.
        fun validateAmount(): Boolean {
            var isValidForm = true
            val withdrawalAmount = requireView().findViewById<EditText>(R.id.etTotalAmount)
            val str = withdrawalAmount.text.toString().trim()
            if (str.isEmpty()) {
                withdrawalAmount.showError(R.string.error_required)
                isValidForm = false
            }
            if (str.toInt() < minimumAllocation) {
                withdrawalAmount.showError(getString(R.string.error_min_withdrawal_amount) + minimumAllocation)
                isValidForm = false
            }
            if (str.toInt() > maximumAllocation) {
                withdrawalAmount.showError("You can withdraw a maximum of $maximumAllocation ")
                isValidForm = false
            }
            return if (isValidForm) {
                savingPlanViewModel.setWithdrawalAmount(str.toInt())
                true
            } else {
                false
            }
        }

        requireView().findViewById<EditText>(R.id.etTotalAmount).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val amountText =
                    requireView().findViewById<EditText>(R.id.etTotalAmount).text.toString()
                        .trim()
                val withdrawBtn = requireView().findViewById<Button>(R.id.btnWithdraw)
                // Uses toIntOrNull here, so non-numeric or overflowing text simply leaves the
                // button disabled.
                withdrawBtn.enable(
                    amountText.isNotEmpty() &&
                        amountText.toIntOrNull()?.let { it >= minimumAllocation && it <= maximumAllocation } ?: false
                )

                // Reads the button state set just above, so the hint is blank for a valid amount.
                // With a balance of 150 both limits are 50, and the single-value message is shown.
                requireView().findViewById<TextView>(R.id.tvAmountHint).text =
                    if (requireView().findViewById<Button>(R.id.btnWithdraw).isEnabled) ""
                    else if (minimumAllocation == maximumAllocation) "Withdrawal amount has to be $minimumAllocation"
                    else "Withdrawal amount needs to be between $minimumAllocation and $maximumAllocation"
                // The close-plan link appears once the amount reaches the maximum, for example 900
                // or more for a balance of 1000.
                requireView().findViewById<TextView>(R.id.tvClosePlan).displayAsBlock(
                    amountText.isNotEmpty() &&
                        amountText.toIntOrNull()?.let { it >= maximumAllocation } ?: false
                )
            }

        })

        // Each non-null emission of the withdrawal status goes to a new BalanceStatusHandler built
        // with this fragment.
        observe(savingPlanViewModel.getWithdrawalStatus()) {
            it?.handle(BalanceStatusHandler(this))
        }

        requireView().findViewById<Button>(R.id.btnWithdraw).setOnClickListener {
            if (validateAmount()) {
                // Sends the request only while withdrawalAmountFragment is the current navigation
                // destination.
                if (isCurrentDestination(R.id.withdrawalAmountFragment)) {
                    savingPlanViewModel.currentPlan()?.let {
                        // Disabled before the request, so further taps do nothing until
                        // afterTextChanged re-enables it on the next edit. Nothing is sent if
                        // currentPlan() returns null.
                        requireView().findViewById<Button>(R.id.btnWithdraw).enable(false)
                        savingPlanViewModel.withdrawFromSavingPlan(
                            it.id,
                            "Close Financial Freedom Plan",
                            savingPlanViewModel.getWithdrawalAmount(),
                            "Close Financial Freedom Plan",
                            "N"
                        )
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
