/*
 * Lets the user choose how long a saving plan runs: a preset duration chip, an open-ended option,
 * or a custom pair of years and months picked from two spinners. Every choice is written into
 * `planDetails` of a `SavingPlanViewModel` scoped to the activity, so the choice is shared with
 * the rest of the flow and survives going back to this screen. After each change the code calls
 * `vm.refreshPlan()` and then `validateDuration`, which recomputes the installment and enables
 * Next only when the total is at most 60 months. Next runs `isDurationValid`, adjusts the fields
 * for a one-month plan, tracks the update, persists the plan and navigates on. Years and months
 * are kept as strings, and the parsing expects integer text, optionally followed by a space and a
 * word, or an empty string.
 */
package ai.meltabex.android.saving_plan.create

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.R
import ai.meltabex.android.base.BaseFragment
import app.core.main.data.plan.PlanDetails
import app.client.android.ui.FragmentSavingAmountAndDurationBinding
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import app.core.main.ui.savingplan.AmountDetail
import app.client.android.ui.saving.DurationAdapter
import app.client.android.ui.saving.PlanResultListener
import app.client.android.ui.saving.SavingAmountAndDurationFragmentDirections
import app.client.android.ui.saving.ViewModelUpdateListener
import ai.meltabex.android.util.hide
import ai.meltabex.android.util.ViewUtils.observe
import ai.meltabex.android.util.setEnabled
import ai.meltabex.android.util.setVisible
import ai.meltabex.android.util.show
import ai.meltabex.android.util.showToast
import com.google.android.flexbox.FlexboxLayoutManager

class SavingAmountAndDurationFragment : BaseFragment() {

    /**
     * Lives as long as the fragment, not its view, so it is cleared and refilled in each
     * `onViewCreated` to avoid duplicate items.
     */
    val durationAdapter = DurationAdapter()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_saving_amount_and_duration, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(
                view,
                savedInstanceState
        )

        val binding = FragmentSavingAmountAndDurationBinding.bind(view)

        binding.lifecycleOwner = this

        // Scoped to the activity, so the plan state and the selected duration outlive this
        // fragment's view.
        val vm = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)

        // Each non-null value emitted gets a new `PlanResultListener` tied to this view's binding.
        observe(viewLifecycleOwner, vm.planResult) {
            it?.addListener(PlanResultListener(binding, this))
        }

        observe(viewLifecycleOwner, vm.updates) {
            it?.addListener(ViewModelUpdateListener(vm, binding, this))
        }

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            navController().navigateUp()
        }

        // Runs only when Next is tapped. Open-ended plans always pass. Otherwise it fails on empty
        // months, on months above 60, or on 0 years with fewer than 1 month. Each failing check
        // shows its own toast, so two toasts can appear for one tap.
        fun isDurationValid(): Boolean {
            var isValid = true
            if (vm.planDetails.type == "OPEN_ENDED") {
                isValid = true
            } else {
                if (vm.planDetails.months.isEmpty()) {
                    isValid = false
                    showToast(this, getString(R.string.error_min_months))
                }
                if (vm.planDetails.months.isNotEmpty() && vm.planDetails.months.toInt() > 60) {
                    isValid = false
                    showToast(this, getString(R.string.error_max_months))
                }

                val yearsMonths = "Years : " + vm.planDetails.years + " : " + "Months : " + vm.planDetails.months + " "

                if (vm.planDetails.months.trim().isNotEmpty() && vm.planDetails.years.isNotEmpty()) {
                    // Splitting on a space accepts both "0" and a spinner label such as "0 years".
                    if (vm.planDetails.years.split(" ")[0].toInt() == 0 && vm.planDetails.months.trim().toInt() < 1) {
                        isValid = false
                        showToast(this, getString(R.string.error_min_months))
                    }
                }

                if (isValid) {
                    // Keeps only the number, so "2 years" is stored as "2" before it is persisted.
                    vm.planDetails.years = vm.planDetails.years.split(" ")[0]
                }
            }
            return isValid
        }


        // The plan amount is appended straight after the localized question, followed by "?".
        binding.tvSavingAmountTitle.text =
                getString(R.string.how_much_do_you_want_to_save_every_month) + (vm.planDetails.amount) + ("?")

        binding.rvDuration.apply {

            val manager = FlexboxLayoutManager(context)
            // These are Flexbox constants: row direction, start justification and wrapping, so the
            // chips flow onto new lines.
            manager.flexDirection = 0
            manager.justifyContent = 0
            manager.flexWrap = 1
            layoutManager = manager

            // The restored selection is set before the click handler and items exist, and Next is
            // enabled only when there is one.
            durationAdapter.clear()
            durationAdapter.selected = vm.selectedDuration()
            setEnabled(binding.btnNext, durationAdapter.selected != null)

            // A duration chosen earlier, for example before navigating back, recomputes the
            // installment at once.
            if (durationAdapter.selected != null) {
                vm.refreshPlan()
                validateDuration(vm.planDetails)
            }

            durationAdapter.onItemClick = { _, _, item ->

                vm.setSavingDuration(item)
                setEnabled(binding.btnNext, true)
                binding.layoutCustomDuration.setVisible(item.months == AmountDetail.OTHER)

                if (item.months == AmountDetail.OPEN_ENDED) {
                    vm.planDetails.type = "OPEN_ENDED"
                    vm.planDetails.months = ""
                    vm.planDetails.years = ""
                    validateDuration(vm.planDetails)
                } else {
                    if (item.months == AmountDetail.OTHER) {

                        vm.planDetails.months = ""
                        vm.planDetails.years = ""

                        // Reads the spinners' current labels, so "2 years" and "3 month" become
                        // "2" and "3".
                        vm.planDetails.months =
                                requireView().findViewById<Spinner>(R.id.monthsSpinner).selectedItem.toString().split(" ")[0]
                        vm.planDetails.years =
                                requireView().findViewById<Spinner>(R.id.yearsSpinner).selectedItem.toString().split(" ")[0]

                        vm.planDetails.type = ""
                        vm.refreshPlan()
                        validateDuration(vm.planDetails)
                    } else {
                        // Splits a preset into years and months. For example, 18 gives months "6"
                        // and years "1", and 9 gives months "9" and years "0".
                        vm.planDetails.months = item.months.rem(12).toString()
                        vm.planDetails.years = item.months.div(12).toString()

                        vm.planDetails.type = ""
                        vm.refreshPlan()
                        validateDuration(vm.planDetails)
                    }
                }
            }

            // The last two items carry the special `OPEN_ENDED` and `OTHER` values instead of a
            // month count.
            durationAdapter.add(AmountDetail("3 months", 3))
            durationAdapter.add(AmountDetail("6 months", 6))
            durationAdapter.add(AmountDetail("9 months", 9))
            durationAdapter.add(AmountDetail("1 year", 12))
            durationAdapter.add(AmountDetail("1 year 6 months", 18))
            durationAdapter.add(AmountDetail("Open ended", AmountDetail.OPEN_ENDED))
            durationAdapter.add(AmountDetail("Other", AmountDetail.OTHER))

            adapter = durationAdapter
        }

        val durations = ArrayList<String>()
        // Produces "0 years" through "5 years", so a spinner position equals its year count.
        for (year in 0..5) {
            durations.add(year.toString() + " years")
        }

        requireView().findViewById<Spinner>(R.id.yearsSpinner).adapter =
            ArrayAdapter(
                requireView().findViewById<Spinner>(R.id.yearsSpinner).context,
                android.R.layout.simple_list_item_1,
                durations
            )

        requireView().findViewById<Spinner>(R.id.yearsSpinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(p0: AdapterView<*>?) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    vm.planDetails.years = durations[position].split(" ")[0]

                    // Five years is already 60 months, so months are reset to 0 and hidden. The
                    // toast shows only if months were above 0.
                    if (vm.planDetails.years.toInt() == 5) {
                        if (requireView().findViewById<Spinner>(R.id.monthsSpinner).selectedItemPosition > 0) {
                            val toast = Toast.makeText(
                                    requireActivity(), "Maximum 5 years allowed", Toast.LENGTH_SHORT)
                            toast.show()
                        }
                        vm.planDetails.months = 0.toString()
                        requireView().findViewById<Spinner>(R.id.monthsSpinner).setSelection(0)
                        requireView().findViewById<Spinner>(R.id.monthsSpinner).hide()
                        requireView().findViewById<AppCompatImageView>(R.id.ivMonthsDropDown).hide()
                    } else {
                        requireView().findViewById<Spinner>(R.id.monthsSpinner).show()
                        requireView().findViewById<AppCompatImageView>(R.id.ivMonthsDropDown).show()
                    }

                    vm.refreshPlan()
                    validateDuration(vm.planDetails)
                }
            }

        requireView().findViewById<AppCompatImageView>(R.id.ivYearsDropDown)
            .setOnClickListener {
                requireView().findViewById<Spinner>(R.id.yearsSpinner).performClick()
            }

        val durations1 = ArrayList<String>()
        for (month in 0..11) {
            durations1.add(month.toString() + " month")
        }

        requireView().findViewById<Spinner>(R.id.monthsSpinner).adapter =
            ArrayAdapter(
                requireView().findViewById<Spinner>(R.id.monthsSpinner).context,
                android.R.layout.simple_list_item_1,
                durations1
            )

        // The custom duration starts at 1 month, which avoids the 0-year, 0-month rejection.
        requireView().findViewById<Spinner>(R.id.monthsSpinner).setSelection(1)

        requireView().findViewById<Spinner>(R.id.monthsSpinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(p0: AdapterView<*>?) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The position maps directly to the month count, 0 to 11.
                    vm.planDetails.months = durations1[position].split(" ")[0]

                    vm.refreshPlan()
                    validateDuration(vm.planDetails)
                }
            }

        requireView().findViewById<AppCompatImageView>(R.id.ivMonthsDropDown)
            .setOnClickListener {
                requireView().findViewById<Spinner>(R.id.monthsSpinner).performClick()
            }

        // Only a restored `OTHER` selection reopens the custom layout. The spinners are set from
        // the stored strings, which must then be plain integers, or `toInt` throws.
        if (vm.selectedDuration() != null) {
            vm.selectedDuration()?.let {

                if (it.months == AmountDetail.OTHER) {

                    requireView().findViewById<Spinner>(R.id.yearsSpinner)
                        .setSelection(vm.planDetails.years.toInt())
                    requireView().findViewById<Spinner>(R.id.monthsSpinner)
                        .setSelection(vm.planDetails.months.toInt())

                    binding.layoutCustomDuration.setVisible(true)

                }
            }
        }


        binding.btnNext.setOnClickListener {
            if (isDurationValid()) {

                // Disabled before persisting and navigating so a second tap cannot run this twice.
                setEnabled(binding.btnNext, false)

                // A plan of exactly 0 years and 1 month becomes a single non-recurring plan. It
                // gets an installment count of 0 and target fields taken from the template. For
                // example, a template name "my-goal" gives the target name "my goal". That name is
                // replaced by the target code whenever the code differs from the template id.
                if (vm.planDetails.years.isNotEmpty() && vm.planDetails.years.toInt() == 0 && vm.planDetails.months.isNotEmpty() && vm.planDetails.months.toInt() == 1) {
                    vm.planDetails.startDate = ""
                    vm.planDetails.code = ""
                    vm.planDetails.recurring = "N"
                    vm.planDetails.installmentCount = 0
                    vm.planDetails.sourceCode = vm.planTemplate?.id ?: ""
                    vm.planDetails.targetName = (vm.planTemplate?.name ?: "").replace("-", " ")
                    vm.planDetails.targetCode = vm.planTemplate?.code ?: ""
                    vm.planDetails.sourceCode = vm.planTemplate?.id ?: ""
                    vm.planDetails.status = "N"
                    if (vm.planDetails.targetCode.isNotEmpty() && vm.planDetails.sourceCode != vm.planDetails.targetCode) {
                        vm.planDetails.targetName = vm.planDetails.targetCode
                    }
                }

                // The order is track, then persist, then navigate, so analytics records the plan
                // as it is about to be saved.
                analyticsTracker().trackPlanUpdate(vm.planDetails, vm.savingPlanResponse)

                // `binding.viewModel` is assigned at the end of `onViewCreated`, which runs before
                // any tap can reach here.
                binding.viewModel?.persistPlan()
                navController().navigate(SavingAmountAndDurationFragmentDirections.toNext(false))
            }

        }

        binding.viewModel = vm
    }

    // Recomputes the monthly installment and limits the plan to 60 months.
    fun validateDuration(planDetails: PlanDetails) {
        var year = 0
        var month = 0
        if (planDetails.years.length > 0) {
            year = planDetails.years.toInt()
        }
        if (planDetails.months.isNotEmpty()) {
            // The split accepts both "3" and "3 month".
            month = planDetails.months.split(" ")[0].toInt()
        }
        val totalMonths: Int = (year * 12 + (month.rem(12)))
        planDetails.installment = if(totalMonths != 0) (planDetails.amount / totalMonths).toString() else (planDetails.amount / 60).toString()
        val isDurationValid = !(totalMonths < 0 || 60<totalMonths)
        // This can re-enable Next after an earlier disable, so the last validation decides the
        // button's state.
        setEnabled(requireView().findViewById<Button>(R.id.btnNext), isDurationValid)
        if(totalMonths>60){
            showToast(this, getString(R.string.error_max_years))
        }
    }
}
