/*
 * Collects a lump-sum amount for a mutual fund saving plan or, when opened standalone, submits the
 * plan at once and waits for the result. onCreate fetches the activity-scoped SavingPlanViewModel,
 * and onViewCreated registers the save-result observer before choosing a mode from the
 * isStandalone navigation argument. The observer moves on to the payment-app screen once the save
 * succeeds. In standalone mode the back icon and system back finish the activity; otherwise back
 * navigates up, and the amount is checked against the plan's minimum before moving on.
 */
package ai.meltabex.android.saving_plan.mf

import ai.meltabex.android.R
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.setEnabledState
import ai.meltabex.android.util.setVisible
import ai.meltabex.android.util.showError
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import kotlinx.android.synthetic.main.fragment_add_money_mf.*

class AddMoneyMutualFundsFragment : BaseFragment() {

    private val navArgs: AddMoneyMutualFundsFragmentArgs by navArgs()

    // Scoped to the activity, so the plan data and the save result are shared with the other
    // fragments of that activity.
    private lateinit var savingPlanViewModel: SavingPlanViewModel

    // Stops a second submit when this same fragment instance gets a new view, for example after
    // returning from the back stack. It is not saved in the bundle, so the savedInstanceState
    // check covers recreation.
    private var planSubmitted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        savingPlanViewModel = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)

        // The callback uses this fragment as its lifecycle owner, so it only intercepts system
        // back while the fragment is at least started.
        if (navArgs.isStandalone) {
            requireActivity().onBackPressedDispatcher.addCallback(this) {
                requireActivity().supportFinishAfterTransition()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_add_money_mf, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assigned before observing, because the success callback navigates with it.
        navController = findNavController()
        observeViewModel()
        if (navArgs.isStandalone) {
            if (savedInstanceState == null && !planSubmitted) {
                planSubmitted = true
                submitSavingPlan()
            }
            ivBack.setOnClickListener(ButtonClickListener(0,this))
        } else {
            ivBack.setOnClickListener(ButtonClickListener(1, this))

            setupAmountInput()
        }
    }

    // Kind 0 finishes the host activity and kind 1 pops this destination; any other value does
    // nothing.
    class ButtonClickListener(private val kind: Int, private val fragment: AddMoneyMutualFundsFragment):View.OnClickListener{
        override fun onClick(view: View?) {
            when(kind) {
                0-> fragment.requireActivity().supportFinishAfterTransition()
                1->fragment.navController.navigateUp()
            }
        }
    }

    private fun setupAmountInput() {
        // Restores an amount passed in by the previous screen; a null argument leaves the field as
        // it is.
        navArgs.initialAmount?.let { amount -> etInitialAmount.setText(amount) }
        vgContainer.setVisible(true)

        // Falls back to 1.0 when there is no plan response or it has no minimum, so the checks
        // below always have a bound.
        val minAmount =
            savingPlanViewModel.savingPlanResponse()?.schemeDetails?.minLumpsumAmt ?: 1.0

        // Runs only when Next is tapped. A blank field shows the required error on the input;
        // otherwise the whole-number amount is compared with the minimum, so "40" against 50.0
        // shows the minimum error with "50.0" appended.
        fun validateAmount(): Boolean {
            var isValid = true

            val amount = etInitialAmount.text.toString().trim()
            if (amount.isBlank()) {
                etInitialAmount.showError(R.string.error_required)
                isValid = false
            }

            if (isValid && amount.toInt() < minAmount) {
                showError(getString(R.string.error_min_save_amount_50) + minAmount)
                isValid = false
            }
            return isValid
        }

        etInitialAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                val amount = etInitialAmount.text?.toString()?.trim() ?: ""
                // Next is enabled only for a whole number at or above the minimum; with a minimum
                // of 500.0, "499" and "12.5" disable it and "500" enables it.
                btnNext.setEnabledState(amount.isNotBlank() && amount.toIntOrNull()?.let { it >= minAmount } == true)

                // The hint below the field is cleared while the amount is acceptable and reads
                // like "Min ₹500.0 " while it is not.
                tvAmountHint.text =
                    if (btnNext.isEnabled) "" else "Min \u20b9" + minAmount + " "
            }
        })

        etInitialAmount.hint = ("Min \u20b9" + minAmount + " ")

        // The amount is checked again on click, and the raw field text is then passed to the next
        // destination.
        btnNext.setOnClickListener {
            if (validateAmount()) {
                val action =
                    AddMoneyMutualFundsFragmentDirections.actionToNext(etInitialAmount.text.toString())
                navController.navigate(action)
            }
        }
    }

    private fun submitSavingPlan() {
        val savingPlanSaveInput = savingPlanViewModel.getSavingPlanSaveInput()

        savingPlanViewModel.saveSavingPlan(savingPlanSaveInput)
    }


    private fun observeViewModel() {
        // Null resources are ignored. Loading hides the input container, a failure shows its
        // message if there is one, and success navigates to the payment-app screen with the saved
        // plan.
        observe(savingPlanViewModel.getSaveSavingPlanResult()) { savingPlanResource ->
            savingPlanResource?.handle(this) {
                onSuccess { _, savingPlan ->
                    AddMoneyMutualFundsFragmentDirections.actionToPaymentApp(true, savingPlan).let { action ->
                        navController.navigate(action)
                    }
                }
                onFail { _, error, _, _ -> error?.let { message -> showError(message) } }
                onLoading { _, _ ->
                    vgContainer.setVisible(false)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
