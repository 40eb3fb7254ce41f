/*
 * Collects and checks the initial amount for a saving plan, then moves the user to the next setup
 * step. It shares one SavingPlanViewModel with the hosting activity, so the plan details it fills
 * in stay visible to the other step screens. onViewCreated sets up the screen in order: it gets
 * and resets the view model, works out the upper amount limit, attaches the observers, and then
 * wires the button and the text watcher. The limit is fixed before the local validation functions
 * capture it. When Next is tapped, the amount and the selected account's details are written into
 * planDetails before the plan state is saved and navigation happens.
 */
package ai.meltabex.android.saving_plan.create

import ai.meltabex.android.R
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.saving_plan.create.navigation.SavingPlanNavigator
import ai.meltabex.android.util.setEnabledState as enableOf
import ai.meltabex.android.util.formatCurrency
import ai.meltabex.android.util.observeData as observer
import ai.meltabex.android.util.showError
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import kotlinx.android.synthetic.main.fragment_activate_saving_plan.*

class ActivateSavingPlanFragment : BaseFragment() {

    val planNavigator = SavingPlanNavigator()
    // Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
    lateinit var savingPlanViewModel: SavingPlanViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_activate_saving_plan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity rather than the fragment, so every fragment in the same activity
        // gets this same instance.
        savingPlanViewModel = ViewModelProviders.of(this.requireActivity()).get(SavingPlanViewModel::class.java)
        savingPlanViewModel.resetState()
        ivBack.setOnClickListener { navController().navigateUp() }

        // Example: if the default limit is off and amountLimit is 20000, maxAmount becomes 20000;
        // if amountLimit is 60000, it stays 49999.
        var maxAmount = 49999

        // Without the default limit, the plan's own lower limit caps the amount
        if(!savingPlanViewModel.isDefaultLimit() && savingPlanViewModel.planDetails().amountLimit() < 49999){
            maxAmount = savingPlanViewModel.planDetails().amountLimit()
        }


        // Each of these three observers hides the loading indicator when its result or event
        // arrives.
        observer(savingPlanViewModel.activationResult()) {
            it?.observe { showLoading(false) }
        }

        observer(savingPlanViewModel.getStatusEvent()) {
            it?.handle { showLoading(false) }
        }

        observer(savingPlanViewModel.transactionResult()) {
            it?.observe { showLoading(false) }
        }


        fun validateAndSave(): Boolean {
            // An empty field counts as 0, so it fails the minimum check and is not parsed.
            val amount = if (etInitialAmount?.text?.toString().isNullOrEmpty()) 0 else (etInitialAmount?.text?.toString() ?: "0").toInt()
            // Amounts from 50 to maxAmount are saved, as the button and the live check accept.
            val isValid = when {
                // With maxAmount 49999: 49 shows the minimum error, 50 is stored, and 50000 shows
                // the upper-limit error.
                amount < 50 -> {
                    etInitialAmount?.showError("Minimum must be ₹50")
                    false
                }
                amount <= maxAmount -> {
                    savingPlanViewModel.planDetails().setInitialAmount(amount)
                    true
                }
                else -> {
                    etInitialAmount?.showError("Must be less than - ${maxAmount.formatCurrency()}")
                    false
                }
            }
            if (isValid) {
                // Any missing account field becomes an empty string, and hyphens in the display
                // name are replaced with spaces.
                savingPlanViewModel.planDetails().setHolderName(savingPlanViewModel.selectedAccount()?.holderName() ?: "")
                savingPlanViewModel.planDetails().setDisplayName(savingPlanViewModel.selectedAccount()?.displayName()?.replace("-", " ") ?: "")
                savingPlanViewModel.planDetails().setAccountNumber(savingPlanViewModel.selectedAccount()?.accountNumber() ?: "")
                savingPlanViewModel.planDetails().setHolderName(savingPlanViewModel.selectedAccount()?.holderName() ?: "")
                savingPlanViewModel.planDetails().setRecurringFlag("N")
                savingPlanViewModel.planDetails().setAmountValue(savingPlanViewModel.planDetails().amountText().toInt().toDouble())
                // A preferred name replaces the account display name only when it is not empty and
                // differs from the holder name.
                if (savingPlanViewModel.planDetails().preferredName().isNotEmpty()) {
                    if (savingPlanViewModel.planDetails().holderName() != savingPlanViewModel.planDetails().preferredName()) {
                        savingPlanViewModel.planDetails().setDisplayName(savingPlanViewModel.planDetails().preferredName())
                    }
                }
            }
            return isValid
        }

        fun updateNextButton() {
            val amount =
                if (etInitialAmount?.text?.toString().isNullOrEmpty()) 0 else (etInitialAmount?.text?.toString() ?: "0").toInt()
            // Uses the same range as validateAndSave, so a tap on an enabled button also passes
            // the range check.
            btnNext.enableOf(amount in 50..maxAmount)
        }

        btnNext.setOnClickListener {
            if (validateAndSave()) {
                // Saved only after validateAndSave has filled planDetails, so the stored state
                // includes the amount and the account fields.
                planStateOf().save(
                    savingPlanViewModel.planDetails(),
                    savingPlanViewModel.currentStep()
                )
                navController().navigate(ActivateSavingPlanFragmentDirections.toNextStep())
            }
        }

        etInitialAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                updateNextButton()
                val amount = if (etInitialAmount?.text?.toString().isNullOrEmpty()) 0 else (etInitialAmount?.text?.toString() ?: "0").toInt()
                if(amount in 50..maxAmount){
                    etInitialAmount.error = null
                } else {
                    // The limit is shown here as a plain number, while validateAndSave formats it
                    // as currency.
                    etInitialAmount.showError("Amount must be between ₹50 and ₹$maxAmount")
                }
            }
        })
        // The watcher only fires when the text changes, so this call sets the button state for the
        // text the field holds at start.
        updateNextButton()

        // selectedAccount is read later, when Next is tapped, not at this point.
        savingPlanViewModel.loadSelectedAccount()

    }

}
