/*
 * Collects a saving target amount and a duration, then writes them into the plan held by a
 * SavingPlanViewModel that is scoped to the activity, and moves to the next screen. onViewCreated
 * wires up the amount field, the open-ended switch, the duration list and the year and month
 * spinners. Each change rebuilds the duration items through buildDurationItems and re-checks
 * updateCreateButton. The create button normalises the selection, fills PlanDetails, derives the
 * monthly amount in updateDurationFields, saves the plan and navigates. onResume restores a
 * previously saved duration into the list and the spinners.
 */
package ai.meltabex.android.saving_plan.create.amount_duration

import ai.meltabex.android.R
import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.lifecycle.ViewModelProviders
import app.core.main.base.BaseBindingFragment
import app.core.main.data.plan.PlanDetails
import app.core.main.databinding.FragmentSavingAmountAndDuration2Binding
import app.core.main.ui.SavingPlanViewModel
import app.core.main.ui.savingplan.AmountDetail
import app.core.main.ui.savingplan.duration.AmountAndDurationDirections
import app.core.main.ui.savingplan.duration.DurationAdapter
import app.core.main.ui.savingplan.duration.DurationItem
import app.core.main.util.addBackPressedCallback
import app.core.main.util.loadImage
import app.core.main.util.monthUnit
import app.core.main.util.observe
import app.core.main.util.setEnabledState
import app.core.main.util.setVisible
import app.core.main.util.showKeyboard
import app.core.main.util.yearUnit

class SavingAmountAndDurationFragment1 : BaseBindingFragment() {
    private lateinit var savingPlanViewModel: SavingPlanViewModel
    val durationAdapter: DurationAdapter by lazy { DurationAdapter() }
    private val durationItems = ArrayList<DurationItem>()
    private var targetAmount = 0
    private var months = 0
    private var years = 0
    /**
     * Upper bound of the accepted target amount; the lower bound of 1000 is written inline at each
     * check.
     */
    private val maxAmount = 1_000_000
    private var selectedDuration: DurationItem? = null
    /**
     * Written by the year listener: 12.0 when the placeholder is chosen, otherwise 1.0.
     */
    private var ratio = 0.0

    override fun getLayoutId(): Int {
        return R.layout.fragment_saving_amount_and_duration2
    }

    override fun getViewModelClass(): Class<*> {
        // No view model class is given here; the shared SavingPlanViewModel is fetched from the
        // activity in onViewCreated instead.
        return Void::class.java
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        savingPlanViewModel =
            ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)
        // Clears the view model state before the list is first built with amount 0.
        savingPlanViewModel.resetState()
        buildDurationItems()

        val monthItems = ArrayList<String>()
        monthItems.add("Enter year")
        // Year entries start at position 1 for 0 years, so a year value n sits at spinner position
        // n + 1, which onResume relies on.
        for (index in 0..5) monthItems.add("$index ${index.yearUnit()}")

        populateMonthSpinner(0)
        binding.spinnerYear.adapter =
            ArrayAdapter(requireContext(), R.layout.simple_spinner_item, monthItems)
        binding.spinnerMonth.onItemSelectedListener = MonthItemSelectListener()
        binding.spinnerYear.onItemSelectedListener = YearItemSelectListener()

        binding.editTextTargetAmount.requestFocus()
        binding.editTextTargetAmount.showKeyboard()
        binding.imageViewHeader.loadImage(savingPlanViewModel.getSavingCategory()?.imgUrl)
        binding.textViewDesc.text = savingPlanViewModel.getSavingCategory()?.tip
        binding.recyclerViewDuration.adapter = durationAdapter
        binding.buttonCreatePlan.setEnabledState(false)
        durationAdapter.setSelectable(false)

        binding.editTextTargetAmount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                binding.textViewAmountHint.text = "Target amount needs to be between 1000 to $maxAmount"
                targetAmount = editable.toString().trim().toIntOrNull() ?: 0
                // A valid amount below 12,000 picks position 1, the 0-year entry; any other valid
                // amount picks the placeholder. For 5000 that is position 1, for 50,000 position
                // 0.
                if (1000 <= targetAmount && maxAmount >= targetAmount) binding.spinnerYear.setSelection(if (targetAmount < 12_000) 1 else 0)
                buildDurationItems(targetAmount)
                updateCreateButton()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })

        // Turning the switch on drops any chosen duration and locks the list, so the button can
        // only be enabled by the open-ended branch of updateCreateButton.
        binding.switchOpenEnded.setOnCheckedChangeListener { _, isChecked ->
            selectedDuration = null
            durationAdapter.setSelectable(!isChecked)
            binding.recyclerViewDuration.setEnabledState(!isChecked)
            binding.layoutCustomDuration.setVisible(false)
            buildDurationItems(targetAmount)
            updateCreateButton()
        }

        durationAdapter.onItemClick = { _, item, _ ->
            selectedDuration = item
            binding.layoutCustomDuration.setVisible(item.isCustom)
            if (item.isCustom) binding.spinnerYear.setSelection(if (targetAmount < 12_000) 1 else 0)
            else {
                // A preset item fixes the duration in whole months, for example 6 months and 0
                // years.
                months = item.months
                years = 0
            }
            updateCreateButton()
        }

        binding.buttonCreatePlan.setOnClickListener {
            // -1 is the value parseSpinnerValue gives for a placeholder entry, so it is turned
            // into 0 before the duration is computed.
            if (months == -1) months = 0
            if (years == -1) years = 0
            savingPlanViewModel.setTargetAmount(targetAmount.toString())
            val amountDetail =
                AmountDetail("duration", if (binding.switchOpenEnded.isChecked) -2 else years * 12 + months)
            savingPlanViewModel.addAmountDetail(amountDetail)
            val planDetails = savingPlanViewModel.getPlanDetails()
            planDetails.setTargetAmount(targetAmount)
            planDetails.setDurationType(if (binding.switchOpenEnded.isChecked) "OPEN_ENDED" else "")
            // An open-ended plan stores -2 as its month string; otherwise the month count is
            // stored as text.
            planDetails.setDurationMonth(if ("OPEN_ENDED" == planDetails.getDurationType()) (-2).toString() else months.toString())
            planDetails.setDurationYear(years.toString())
            updateDurationFields(planDetails)
            getAnalytics().trackDuration(planDetails.getTargetAmount(), if ("OPEN_ENDED" == planDetails.getDurationType()) "0" else (years * 12 + months).toString(), "OPEN_ENDED" == planDetails.getDurationType())
            savingPlanViewModel.savePlan()
            // Any exception from plan-detail tracking is dropped so that navigation still happens.
            try {
                getAnalytics().trackPlanDetails(savingPlanViewModel.getPlanDetails(), savingPlanViewModel.getSavingCategory())
            } catch (ex: Exception) { }
            getNavController().navigate(AmountAndDurationDirections.actionToNext(false))
        }

        requireActivity().onBackPressedDispatcher.addBackPressedCallback(this) {
            requireActivity().supportFinishAfterTransition()
        }
        setOnBackClick { requireActivity().supportFinishAfterTransition() }

        observe(savingPlanViewModel.getPlanEvent()) {
            // Plan events are consumed with no further action.
            it?.handle { }
        }
    }

    /**
     * Rebuilds the list as three preset items of 3, 6 and 9 months plus one custom item. With
     * amount 9000 the presets carry 3000, 1500 and 1000 per month.
     */
    fun buildDurationItems(amount: Int = 0, divisor: Int = 0) {
        durationItems.clear()
        (3..9 step 3).mapTo(durationItems) { months: Int ->
            val monthlyAmount =
                if (amount == 0) 0 else (amount / months)
            DurationItem(months, monthlyAmount)
        }

        durationItems.add(
            DurationItem(
                amount = try {
                    // With the default divisor 0 the integer division throws, so the custom item
                    // gets an amount of 0.
                    amount / divisor
                } catch (ex: ArithmeticException) {
                    0
                }, isCustom = true
            )
        )
        durationItems.last().isSelected = selectedDuration?.isCustom ?: false
        // Only a custom selection survives a rebuild, because the preset items are new objects
        // with new monthly amounts.
        selectedDuration = if (!(selectedDuration?.isCustom ?: false)) null else selectedDuration
        durationAdapter.setItems(durationItems)
        // Items can be chosen only when the plan is not open-ended and the amount is within 1000
        // to maxAmount.
        durationAdapter.setSelectable(!binding.switchOpenEnded.isChecked && 1000 <= targetAmount && maxAmount >= targetAmount)
        // The kept custom selection is replaced by whatever the adapter now reports as selected.
        if (selectedDuration != null) selectedDuration = durationAdapter.getSelectedItem()
    }

    /**
     * Month entries run from start to 11 after a placeholder; with start 0, a month value m sits
     * at position m + 1.
     */
    fun populateMonthSpinner(start: Int) {
        val monthItems = ArrayList<String>()
        monthItems.add("Enter months")
        (start..11).mapTo(monthItems) { "$it ${it.monthUnit()}" }
        binding.spinnerMonth.adapter =
            ArrayAdapter(requireContext(), R.layout.simple_spinner_item, monthItems)
    }

    /**
     * Requires a valid amount and either a chosen duration or the open-ended switch.
     */
    fun updateCreateButton() {
        binding.buttonCreatePlan.setEnabledState(
            (1000 <= targetAmount && 1_000_000 >= targetAmount) && (selectedDuration != null || binding.switchOpenEnded.isChecked)
        )
        // For a custom duration the spinners must also allow it: at least one year, or any
        // month entry other than the placeholder.
        if (selectedDuration?.isCustom == true) {
            val years = binding.spinnerYear.parseSpinnerValue()
            val months = binding.spinnerMonth.parseSpinnerValue()
            binding.buttonCreatePlan.setEnabledState((1000 <= targetAmount && 1_000_000 >= targetAmount) && (years > 0 || months != -1))
        }
    }

    /**
     * Month choices are read only when the button state is checked, not when one is picked.
     */
    private inner class MonthItemSelectListener : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {}

        override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
        }
    }

    private inner class YearItemSelectListener : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {}
        override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
            // Every year change also re-checks the button, since a custom duration depends on the
            // spinners.
            ratio = if (position == 0) 12.0 else 1.0
            updateCreateButton()
        }
    }

    /**
     * Derives the monthly amount as the target divided by the duration in months, taking only the
     * first word of the month string.
     */
    fun updateDurationFields(planDetails: PlanDetails) {
        val years = if (planDetails.getDurationYear().isNotEmpty()) planDetails.getDurationYear().toInt() else 0
        val months =
            if (planDetails.getDurationMonth().isNotEmpty()) planDetails.getDurationMonth().split(" ")[0].toInt() else 0
        // Only months is reduced modulo 12 before adding: 1 year and 6 months gives 18, so a
        // target of 9000 gives 500 a month.
        val duration = years * 12 + months % 12
        planDetails.setMonthlyAmount(
            if (duration > 0) {
                (planDetails.getTargetAmount() / duration).toString()
            } else {
                (planDetails.getTargetAmount() / 60).toString()
            }
        )
    }

    /**
     * Reads the leading number of the selected entry, so "2 …" gives 2 and a placeholder such as
     * "Enter year" gives -1.
     */
    fun Spinner.parseSpinnerValue(): Int {
        return selectedItem.toString().split(" ")[0].toIntOrNull() ?: -1
    }

    override fun onResume() {
        super.onResume()
        val enteredAmount = binding.editTextTargetAmount.text.toString().toIntOrNull()
        if (enteredAmount != null && enteredAmount in 1000..maxAmount) {
            // targetDays holds the stored month value and targetMonths the stored year value.
            val targetDays = savingPlanViewModel.getPlanDetails().getDurationMonth().toIntOrNull() ?: 0
            val targetMonths = savingPlanViewModel.getPlanDetails().getDurationYear().toIntOrNull() ?: 0
            selectedDuration = if (savingPlanViewModel.getPlanDetails().getDurationType() == "OPEN_ENDED") null
            else if (1 <= targetDays && 9 >= targetDays && targetDays % 3 == 0 && targetMonths <= 0) {
                durationAdapter.setSelectable(true)
                val item = durationAdapter.items[savingPlanViewModel.getPlanDetails().getDurationMonth().toInt() / 3 - 1]
                item.isSelected = true
                durationAdapter.notifyDataSetChanged()
                item
            } else {
                durationAdapter.setSelectable(true)
                // Any other stored duration is shown as the custom item, which buildDurationItems
                // always puts last.
                val item = durationAdapter.items.last()
                item.isSelected = true
                durationAdapter.notifyDataSetChanged()
                item
            }

            if (selectedDuration?.isCustom == true) {
                binding.layoutCustomDuration.setVisible(true)
                binding.spinnerYear.setSelection(targetMonths + 1)
                // The month spinner is restored after the year spinner has settled
                Handler().postDelayed({
                    binding.spinnerMonth.setSelection(targetDays + 1)
                }, 1500L)
            }
        }
        // The open-ended switch overrides any restored selection and locks the list again.
        if (binding.switchOpenEnded.isChecked) {
            selectedDuration = null
            durationAdapter.setSelectable(false)
            binding.recyclerViewDuration.setEnabledState(false)
            binding.layoutCustomDuration.setVisible(false)
            buildDurationItems(targetAmount)
        }
        updateCreateButton()
    }

    private val binding: FragmentSavingAmountAndDuration2Binding
        get() = getViewBinding() as FragmentSavingAmountAndDuration2Binding
}
