/*
 * Wires every control of the edit auto save screen to SavingPlanViewModel: the frequency, weekday
 * and date spinners, the toolbar, the amount field and the submit button. bindControls may run
 * more than once, either directly from EditAutoSaveDetailsFragment or after ResponseObserver
 * receives a plan. Each run reapplies adapters and selections from the current plan, but the
 * result observer and text watcher are registered only on the first pass. Each selection or edit
 * writes into the view model and then calls AmountHintUpdater to recompute the button state. A
 * valid click builds a SavingPlanRequest and submits it, and the result handler navigates up on
 * success.
 */
package ai.meltabex.android.saving_plan.create.auto_save_details

import ai.meltabex.android.R
import ai.meltabex.android.data.model.SavingPlanRequest
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.saving_plan.create.SpinnerOption
import ai.meltabex.android.util.formatAmount
import ai.meltabex.android.util.formatNumber
import ai.meltabex.android.util.getDrawableImage
import ai.meltabex.android.util.isOnDestination
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.setEnabledState
import ai.meltabex.android.util.setVisible
import ai.meltabex.android.util.showError
import ai.meltabex.android.util.showErrorRes
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import app.databinding.FragmentEditAutoSaveDetailsBinding

class AutoSaveBinder(
    private val viewModel: SavingPlanViewModel,
    private val updateSubmitState: AmountHintUpdater,
    private val remainAmount: Double,
    val binding: FragmentEditAutoSaveDetailsBinding,
    val fragment: EditAutoSaveDetailsFragment
) : () -> Unit {

    /**
     * Guards the one-time registration below; without it each rebind would add another result
     * observer and another text watcher.
     */
    private var resultsBound = false

    override fun invoke() = bindControls()

    fun bindControls() {
        // Date labels for days 1 to 28; spinner position p stands for day p + 1.
        val items = mutableListOf<String>()
        for (i in 1..28) items.add("${formatNumber(i)} of every month")

        // The listener uses the same list object that is handed to the adapter, so an index
        // reported by the spinner maps to the entry shown even after the first option is removed.
        // The adapter is only set when a plan is loaded.
        val list = SpinnerOption.frequencies().also {
            viewModel.currentPlan()?.run {
                val year= if(tenureYears.isNullOrEmpty()) 0 else tenureYears ?: "0".toInt()
                val month= if(tenureMonths.isNullOrEmpty()) 0 else tenureMonths ?: "0".toInt()

                // Drops the first frequency option only when the plan's tenure fields read "0"
                // years and "1" month.
                if(year=="0" && month=="1") it.removeAt(0)
                binding.frequencySpinner.adapter = ArrayAdapter<SpinnerOption>(
                    binding.frequencySpinner.context,
                    android.R.layout.simple_list_item_1, it
                )
            }
        }
        binding.frequencySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {}
            // Value "7" shows the weekday row and "30" shows the date row; any other frequency
            // hides both.
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, i: Int, p3: Long) {
                viewModel.planDetails().setFrequency(list[i].value.toString())
                binding.dayOfWeekTitle.setVisible(viewModel.planDetails().frequency() == "7")
                binding.dayOfWeekLayout.setVisible(viewModel.planDetails().frequency() == "7")
                binding.autoSaveDateTitle.setVisible(viewModel.planDetails().frequency() == "30")
                binding.autoSaveDateLayout.setVisible(viewModel.planDetails().frequency() == "30")
                updateSubmitState()
            }
        }
        // Preselects the plan's frequency by searching with a probe option that has an empty
        // label; indexOf gives -1 when nothing matches.
        binding.frequencySpinner.setSelection(
            list.indexOf(SpinnerOption(viewModel.currentPlan()?.siFrequency?.toInt() ?: 0, ""))
        )

        val weekDays = SpinnerOption.weekDays()
        binding.dayOfWeekSpinner.adapter = ArrayAdapter<SpinnerOption>(
            binding.frequencySpinner.context, android.R.layout.simple_list_item_1, weekDays
        )
        binding.dayOfWeekSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {}
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, i: Int, p3: Long) {
                viewModel.planDetails().setWeekDay(weekDays[i].value)
                updateSubmitState()
            }
        }
        // Weekday values start at 1, so weekDay 3 selects position 2; without a plan, position 0
        // is chosen.
        binding.dayOfWeekSpinner.setSelection((viewModel.currentPlan()?.weekDay ?: 1) - 1)

        binding.toolbar.getDrawableImage(R.drawable.ic_arrow_back_grey).let {
            binding.toolbar.navigationIcon = it
        }
        binding.toolbar.setNavigationOnClickListener { fragment.activity?.onBackPressed() }
        // The disable action is offered only for a plan whose auto save is already on.
        if (viewModel.currentPlan()?.siOpted == "Y") {
            binding.toolbar.inflateMenu(R.menu.menu_edit_auto_save)
            fragment.setHasOptionsMenu(true)
            binding.toolbar.setOnMenuItemClickListener { item: MenuItem? ->
                if (item?.itemId == R.id.action_disable_auto_save)
                    fragment.detailsNavController()
                        .navigate(EditAutoSaveDetailsFragmentDirections.actionDisableAutoSave()) // stop auto save
                true
            }
        }

        binding.autoSaveDateSpinner.adapter = ArrayAdapter<String>(
            binding.autoSaveDateSpinner.context, android.R.layout.simple_list_item_1, items
        )
        with(binding.autoSaveDateSpinner) {
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(p0: AdapterView<*>?) {
                }

                override fun onItemSelected(p0: AdapterView<*>?, p1: View?, pos: Int, p3: Long) {
                    // Position 0 stores date "1" and position 27 stores "28".
                    viewModel.setDate((pos + 1).toString())
                    updateSubmitState()
                }
            }
            // Reverses the mapping above: siDate "15" selects position 14, and with no date the
            // position is -1.
            setSelection((viewModel.currentPlan()?.siDate?.let { Integer.parseInt(it) } ?: 0) - 1)
        }

        // Route 2 of ClickRouter opens the frequency spinner; the other dropdowns call their
        // spinners directly.
        binding.frequencyDropdown.setOnClickListener(ClickRouter(2, this))
        binding.dayOfWeekDropdown.setOnClickListener {
            binding.dayOfWeekSpinner.performClick()
        }
        binding.autoSaveDateDropdown.setOnClickListener {
            binding.autoSaveDateSpinner.performClick()
        }

        // A stored amount of 0 leaves the field untouched rather than showing "0".
        if (!(viewModel.currentPlan()?.siAmount == 0)) {
            binding.etAutoSaveAmount.setText(viewModel.currentPlan()?.siAmount?.toString() ?: "")
        }

        // Checks the field on submit and writes any error onto it. Blank text fails with the
        // required message; otherwise the number must lie between 1 and the smaller of the
        // truncated remaining amount and 49999. So remainAmount 12000.5 allows 1 to 12000, and
        // 80000 allows 1 to 49999.
        val validateAmount = {
            when {
                binding.etAutoSaveAmount.text.toString().isBlank() -> {
                    binding.etAutoSaveAmount.showErrorRes(R.string.error_required)
                    false
                }
                run {
                    // the amount may exceed neither the remaining target nor 49999
                    val maxAmount =
                        if (remainAmount < 49999) remainAmount.toInt() else 49999
                    binding.etAutoSaveAmount.text.toString().toInt() !in 1..maxAmount
                } -> {
                    val maxAmount =
                        if (remainAmount < 49999) remainAmount.toInt() else 49999
                    binding.etAutoSaveAmount.showError(
                        "Amount must be in range of ${1.formatAmount()} to ${maxAmount.formatAmount()}"
                    )
                    false
                }
                else -> true
            }
        }

        if (!resultsBound) with(viewModel) {
            resultsBound = true
            // Codes 200, 412 and 204 share onSaved, which calls dialogs.progress, re-enables the
            // button and leaves the screen. Codes 400 and 0 show the message in an error dialog,
            // and -1 only calls dialogs.progress.
            observe(fragment, resourceLiveData()) {
                it?.handle(fragment) {
                    val onSaved = handler<Unit> {
                        dialogs.progress()
                        binding.btnAutoSaveDetails.setEnabledState(true)
                        fragment.detailsNavController().navigateUp()
                    }
                    mapOf(
                        200 to onSaved,
                        412 to onSaved,
                        204 to onSaved,
                        400 to handler { dialogs.errorDialog(message) },
                        0 to handler { dialogs.errorDialog(message) },
                        -1 to handler { dialogs.progress() }
                    )
                }
            }
            binding.etAutoSaveAmount.addTextChangedListener(
                object : TextWatcher {
                    override fun afterTextChanged(p0: Editable?) {
                        viewModel.setAmount(p0.toString())
                        // An emptied field is stored but not rechecked, because AmountHintUpdater
                        // would replace an empty amount with the plan's siAmount.
                        if (viewModel.amountText().isNotEmpty()) {
                            updateSubmitState()
                        }
                    }

                    override fun beforeTextChanged(
                        p0: CharSequence?,
                        p1: Int,
                        p2: Int,
                        p3: Int
                    ) {
                    }

                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    }
                }
            )
        }

        // For a plan already on auto save the button starts disabled; later calls of
        // AmountHintUpdater may enable it.
        binding.btnAutoSaveDetails.text =
            if (viewModel.currentPlan()?.siOpted == "Y") "Save" else "Enable Auto Save"

        binding.btnAutoSaveDetails.isEnabled = viewModel.currentPlan()?.siOpted != "Y"

        binding.btnAutoSaveDetails.setOnClickListener {
            // Ignores taps once the navigation destination is no longer this screen, and requires
            // validateAmount to pass.
            if (fragment.isOnDestination(R.id.editAutoSaveDetailsFragment) && validateAmount()) {
                viewModel.currentPlan()
                    ?.run {
                        // Builds the request from the plan's image and name, with hyphens in the
                        // name turned into spaces, plus the trimmed amount and the chosen date and
                        // frequency. The weekday is sent only for frequency "7" and is 0
                        // otherwise.
                        val requestBody = SavingPlanRequest(
                            "",
                            "",
                            imgUrl,
                            neoSavingPlanName.replace("-", " "),
                            "Y",
                            binding.etAutoSaveAmount.text.toString().trim(),
                            viewModel.dateText(),
                            weekDay = if (viewModel.planDetails()
                                    .frequency() == "7"
                            ) viewModel.planDetails().weekDay() else 0,
                            viewModel.planDetails().frequency(),
                            "Y"
                        )
                        // The result arrives through resourceLiveData and is handled by the
                        // observer registered above.
                        viewModel.submit(id, requestBody)
                    }
            }
        }
    }
}
