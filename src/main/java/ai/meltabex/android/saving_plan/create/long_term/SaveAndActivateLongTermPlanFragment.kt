/*
 * Collects a monthly save amount and an optional auto-save day for a long-term saving plan, checks
 * them, writes them into the activity-scoped SavingPlanViewModel's planDetails and asks the view
 * model to activate the plan. onViewCreated builds the 28-entry day list, binds the layout and
 * wires nested listener classes that each hold the binding, the fragment and sometimes the view
 * model. The amount watcher keeps the activate button, description and hint in step with the
 * inclusive 100–49000 range. ActivateClickListener runs SavePlanAction.saveAndValidate before
 * calling activatePlan, and results come back through planResource into PlanObserver.
 */
package ai.meltabex.android.saving_plan.create.long_term

import ai.meltabex.android.R
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import core.common.app.ui.saving.plan.PlanResultHandler
import core.common.app.ui.saving.plan.SavingPlanBinding
import ai.meltabex.android.util.ViewUtils

class SaveAndActivateLongTermPlanFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_save_and_activate_long_term_plan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = SavingPlanBinding.bind(view)
        // Setting the lifecycle owner lets LiveData expressions in the layout refresh while this
        // fragment's lifecycle is active.
        binding.lifecycleOwner = this

        // The view model is scoped to the activity, so planDetails written here outlive this
        // fragment's view and are shared with other fragments of the same activity.
        val viewModel = ViewModelProviders.of(requireActivity())[SavingPlanViewModel::class.java]

        // Entry at index i names day i + 1: indices 0–4 carry explicit ordinal suffixes and the
        // loop adds "6th" to "28th", giving 28 entries; SavePlanAction depends on this
        // position-to-day mapping.
        val spinnerList = ArrayList<String>()
        spinnerList.add("1st of every month")
        spinnerList.add("2nd of every month")
        spinnerList.add("3rd of every month")
        spinnerList.add("4th of every month")
        spinnerList.add("5th of every month")
        for (i in 6..28) {
            spinnerList.add("${i}th of every month")
        }

        // SavePlanAction turns the selected text back into a day by its index in this list, so it
        // must receive the same list that backs the adapter.
        val savePlan = SavePlanAction(viewModel, spinnerList, binding, this)

        binding.autoSaveDateSwitch.setOnCheckedChangeListener(AutoSaveSwitchListener(binding, this))

        // Clicks on the selector row are forwarded to the spinner's performClick, so tapping
        // anywhere on the row opens the dropdown.
        binding.autoSaveDateSelector.setOnClickListener(SpinnerClickListener(binding, this))

        binding.spinnerAutoSaveDate.apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, spinnerList)
        }

        ViewUtils.observe(this, viewModel.planResource, PlanObserver(viewModel, binding, this))

        binding.etAmount.addTextChangedListener(AmountTextWatcher(viewModel, binding, this))

        // Sets the button's initial state from an amount already stored in planDetails; the empty
        // check comes first so toInt is only reached for non-empty text.
        ViewUtils.setEnabled(binding.btnActivate, viewModel.planDetails.amountText.isNotEmpty() && viewModel.planDetails.amountText.toInt() >= 100)

        binding.btnBack.setOnClickListener(BackClickListener(binding, this))
        binding.btnActivate.setOnClickListener(
            ActivateClickListener(
                viewModel,
                savePlan,
                binding,
                this
            )
        )

        // The view model is handed to the layout only after all listeners are wired.
        binding.viewModel = viewModel
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class SpinnerClickListener(
        private val binding: SavingPlanBinding,
        private val fragment: SaveAndActivateLongTermPlanFragment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            binding.spinnerAutoSaveDate.performClick()
        }
    }

    class PlanObserver(
        val viewModel: SavingPlanViewModel,
        val binding: SavingPlanBinding,
        val fragment: SaveAndActivateLongTermPlanFragment
    ) : (Resource<*>?) -> Unit {
        /**
         * Null emissions are ignored; a non-null resource is handed to a PlanResultHandler built
         * around this observer.
         */
        override fun invoke(resource: Resource<*>?) {
            resource?.handle(PlanResultHandler(this))
        }
    }

    class AmountTextWatcher(
        private val viewModel: SavingPlanViewModel,
        private val binding: SavingPlanBinding,
        private val fragment: SaveAndActivateLongTermPlanFragment
    ) : TextWatcher {
        /**
         * Runs after every edit: for example "150" enables the button and writes the description,
         * while "99", "50000" or empty text disables it, clears the description and shows the
         * range hint.
         */
        override fun afterTextChanged(s: Editable?) {
            val amount = s?.toString() ?: ""

            ViewUtils.setEnabled(binding.btnActivate, amount.isNotEmpty() && amount.toInt() >= 100 && amount.toInt() <= 49000)

            if (amount.isNotEmpty() && amount.toInt() <= 49000 && amount.toInt() >= 100) {
                binding.tvLongTermPlanDescription.text = StringBuilder()
                    .append("Save ")
                    .append(ViewUtils.formatAmount(amount.toDouble()))
                    .append(" every month up to ")
                    .append(ViewUtils.formatAmount(viewModel.originalPlanDetails?.maxAmount?.toDouble() ?: 0.0))
                    .append(". Withdraw anytime!")
                    .toString()
                binding.tvAmountHint.text = ""
            } else {
                binding.tvLongTermPlanDescription.text = ""
                binding.tvAmountHint.text = "Save amount needs to be between 100 to 49000"
            }
        }

        /**
         * Both callbacks are required by TextWatcher; all work happens in afterTextChanged.
         */
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    class BackClickListener(
        private val binding: SavingPlanBinding,
        private val fragment: SaveAndActivateLongTermPlanFragment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Returns to the previous destination on the fragment's navigation back stack.
            fragment.navController.navigateUp()
        }
    }

    class SavePlanAction(
        private val viewModel: SavingPlanViewModel,
        private val spinnerList: ArrayList<String>,
        private val binding: SavingPlanBinding,
        private val fragment: SaveAndActivateLongTermPlanFragment
    ) : () -> Boolean {

        /**
         * The selected date and auto-save fields are written whether or not the amount is valid,
         * but plan identity and schedule fields are copied only when it is. It returns false for
         * an empty amount, which shows a field error, or for an amount outside 100–49000, which
         * shows a toast.
         */
        fun saveAndValidate(): Boolean {
            val planDetails = viewModel.planDetails

            // The stored date is the display text itself, for example "3rd of every month".
            planDetails.selectedDate = binding.spinnerAutoSaveDate.selectedItem.toString().trim()

            var valid = true

            if (viewModel.planDetails.amountText.isEmpty()) {
                ViewUtils.showError(binding.etAmount, R.string.error_required)
                valid = false
            }

            if(viewModel.planDetails.amountText.isNotEmpty()) {
                if (viewModel.planDetails.amountText.toInt() < 100) {
                    ViewUtils.showToast(fragment, "Save amount needs to be atleast 100")
                    valid = false
                } else if (viewModel.planDetails.amountText.toInt() > 49000) {
                    ViewUtils.showToast(fragment, "Save amount can be maximum of 49000")
                    valid = false
                }
            }

            val isAutoSaveEnabled = binding.autoSaveDateSwitch.isChecked

            // With the switch on, "3rd of every month" at index 2 gives autoSaveDay "3"; with it
            // off the day is cleared and the flag is "N".
            if (!isAutoSaveEnabled) {
                planDetails.autoSaveDay = ""
                planDetails.autoSaveEnabled = "N"
            } else {
                // The day of month is the 1-based position of the selected entry
                planDetails.autoSaveDay = (spinnerList.indexOf(planDetails.selectedDate) + 1).toString()
                planDetails.autoSaveEnabled = "Y"
            }

            if (valid) {
                // A null originalPlanDetails leaves these fields as empty strings; planCode is the
                // reference with hyphens replaced by spaces, so "AB-12" becomes "AB 12".
                viewModel.originalPlanDetails.let {
                    planDetails.planName = it?.planName ?: ""
                    planDetails.reference = it?.reference ?: ""
                    planDetails.planCode = (it?.reference ?: "").replace("-", " ")
                    planDetails.schedule = it?.code ?: ""
                    planDetails.planName = it?.planName ?: ""
                }

                // These schedule values are fixed for every long-term plan, and minimumAmount
                // matches the lower bound checked above.
                planDetails.frequency = "1"
                planDetails.interval = "2"
                planDetails.days = "30"
                planDetails.minimumAmount = 100
                planDetails.installmentAmount = planDetails.amountText.toInt()
                planDetails.savingAmount = planDetails.amountText.toInt().toDouble()
                planDetails.flag = "N"

                // A non-empty newPlanCode replaces the planCode derived from the reference, unless
                // it equals the plan name.
                if (planDetails.newPlanCode.isNotEmpty() && planDetails.planName != planDetails.newPlanCode) {
                    planDetails.planCode = planDetails.newPlanCode
                }
            }

            return valid
        }

        /**
         * Delegating lets the action also be used as a plain () -> Boolean function.
         */
        override fun invoke(): Boolean {
            return saveAndValidate()
        }
    }

    class ActivateClickListener(
        private val viewModel: SavingPlanViewModel,
        private val savePlan: SavePlanAction,
        private val binding: SavingPlanBinding,
        private val fragment: SaveAndActivateLongTermPlanFragment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Clicks are acted on only when ViewUtils.isCurrentDestination passes for this
            // fragment's destination id.
            if (ViewUtils.isCurrentDestination(fragment, R.id.saveAndActivateLongTermPlanFragment)) {
                if (savePlan.saveAndValidate()) {
                    // The button is disabled before the activation request is sent, so it cannot
                    // be tapped again while that request is in flight.
                    ViewUtils.setEnabled(binding.btnActivate, false)
                    viewModel.activatePlan(viewModel.planDetails)
                }
            }
        }
    }

    class AutoSaveSwitchListener(
        private val binding: SavingPlanBinding,
        private val fragment: SaveAndActivateLongTermPlanFragment
    ) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            // The date group's visibility follows the switch; saveAndValidate reads the switch
            // state itself, so a hidden selection is never saved as an auto-save day.
            ViewUtils.setVisible(binding.autoSaveDateGroup, isChecked)
        }
    }
}
