/*
 * Collects an amount to add to a saving plan and passes it to the confirm-and-purchase screen. The
 * isAddMoney navigation argument picks the mode. When it is true, system back and the back icon
 * finish the activity, and the plan is reloaded first. When it is false, the back icon navigates
 * up and the amount input is bound straight away. The shared activity-scoped SavingPlanViewModel
 * supplies the plan, and each successful plan result from it also runs bindAmountInput.
 */
package ai.meltabex.android.saving_plan.create

import ai.meltabex.android.R
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.navArgs
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.util.ViewUtils
import kotlinx.android.synthetic.main.fragment_add_funds.*

class AddFundsFragment : BaseFragment() {
    val _args by navArgs<AddFundsFragmentArgs>()
    private lateinit var savingPlanViewModel: SavingPlanViewModel

    override
        fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The back-press callback is registered only in add-money mode, so system back
            // finishes the activity instead of going through the navigation stack.
            if (_args.isAddMoney == true) {
                ViewUtils.addBackCallback(requireActivity().onBackPressedDispatcher, this) {
                    requireActivity().supportFinishAfterTransition()
                }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_add_funds, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoping the ViewModel to the activity gives this fragment the same instance, and the
        // same plan state, as other fragments in that activity.
        savingPlanViewModel = ViewModelProviders.of(this.requireActivity()).get(SavingPlanViewModel::class.java)
        observeViewModel()
        Log.d("cnrb", "add money " + _args.isAddMoney)
        // In add-money mode the input is not bound here; observeViewModel binds it once the reload
        // succeeds.
        if(_args.isAddMoney){
            refreshSavingPlan()
            ivBack.setOnClickListener {
                Log.d("cnrb", "go back")
                requireActivity().supportFinishAfterTransition()
            }
        }else {
            ivBack.setOnClickListener {
                navController.navigateUp()
            }
            bindAmountInput()
        }
    }

    fun bindAmountInput() {
        ViewUtils.setVisible(vgContainer, true)
        val targetAmount = savingPlanViewModel.currentPlan()?.targetAmount ?: 0.00
        // The cap is the remaining gap to the target. For example, a target of 500.0 with a
        // balance of 120.0 gives 380.0. With no current plan it is 0.0 - 0.0 = 0.0, which is below
        // minAmount.
        val maxAmount = targetAmount - (savingPlanViewModel.currentPlan()?.neoSavingPlanBalance ?: 0.00)
        // The button starts disabled, and only the text watcher below turns it on.
        ViewUtils.setEnabled(btnNext, false)
        val minAmount = 1.0
        fun validate(): Boolean {
            val amountStr = etTotalAmount.text.toString().trim()

            return when {
                amountStr.isBlank() -> {
                    ViewUtils.showError(etTotalAmount, R.string.error_required)
                    false
                }

                else -> {
                    var isValid = true

                    // Both bound checks run, so each failing bound shows its own toast. With a cap
                    // of 380.0, an input of 400 fails only the maximum check.
                    if (amountStr.isNotBlank() && amountStr.toDouble() < minAmount) {
                        ViewUtils.showToast(
                            fragment = this,
                            message = getString(R.string.error_min_save_amount_50) + minAmount
                        )
                        isValid = false
                    }

                    if (amountStr.isNotBlank() && amountStr.toDouble() > maxAmount) {
                        ViewUtils.showToast(
                            fragment = this,
                            message = "You can save a maximum of " + ViewUtils.formatAmount(
                                maxAmount
                            )
                        )
                        isValid = false
                    }
                    isValid
                }
            }
        }

        fun next() {
            if (validate()) {
                ViewUtils.hideKeyboard(etTotalAmount)
                val totalAmount = etTotalAmount.text.toString()
                navController.navigate(
                    AddFundsFragmentDirections.actionAddFundsFragmentToConfirmAndPurchaseFragment(
                        amount = totalAmount.trim()
                    )
                )
            }
        }

        etTotalAmount.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The button is enabled only while minAmount <= value <= maxAmount. If min and max
                // are both 1.0, the hint names that single allowed amount instead of a range.
                val currentInput = etTotalAmount.text.toString().trim()
                ViewUtils.setEnabled(
                    btnNext,
                    currentInput.isNotEmpty() && currentInput.toDouble() >= minAmount && currentInput.toDouble() <= maxAmount
                )
                tvAmountHint.text = if (btnNext.isEnabled) "" else if (minAmount == maxAmount) "Amount has to be $minAmount" else "Amount needs to be between $minAmount and $maxAmount"
            }
        })

        // The preset is set after the watcher is attached, so setText runs afterTextChanged and
        // the button state and hint match the preset value.
        val savedTotalAmount = _args.presetAmount
        savedTotalAmount?.let {
            Log.d("cnra", "sap$it")
            etTotalAmount.setText(it)
        }
        btnNext.setOnClickListener {
            next()
        }
        ViewUtils.setFocus(etTotalAmount, true)
    }


    fun refreshSavingPlan() {
        // The reload uses the ViewModel's current plan id, and its result reaches this screen
        // through the observer registered in observeViewModel.
        savingPlanViewModel.loadSavingPlan(savingPlanId = savingPlanViewModel.savingPlanId())
    }

    fun observeViewModel() {
        // Only success results rebind the input. Null results and failures leave the screen as it
        // is.
        ViewUtils.observe(this, savingPlanViewModel.savingPlanResult()) { result ->
            result?.onSuccess { bindAmountInput() }
        }
    }
}
