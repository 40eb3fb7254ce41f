/*
 * Shows a saving plan's target amount and duration, offers projection tabs, and sends the user
 * onward from Next according to the state of their mutual-fund account. All plan state lives in a
 * SavingPlanViewModel scoped to the host activity, so this screen reads and writes the same
 * instance as the other screens in that activity. Picking a tab calls back into
 * showProjectionFragment, which swaps a child projection fragment into R.id.fragment_projection.
 * Next starts disabled and is enabled only once scheduleResult reports success. The view model
 * must be assigned in onViewCreated before mutualFunds or any tab callback is used.
 */
package ai.meltabex.android.saving_plan.plan_created

import ai.meltabex.android.R
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import app.shared.core.base.BaseBindingFragment as BaseFragment
import shared.app.main.ui.plancreated.InvestmentAccount
import shared.app.main.data.plan.InvestmentDetail
import app.shared.core.databinding.FragmentPlanCreatedAndCalculatorBinding
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import shared.app.main.ui.plancreated.CustomProjectionFragment
import shared.app.main.ui.plancreated.ExistingPlanProjectionFragment
import shared.app.main.ui.plancreated.PlanCreatedAndCalculatorFragmentDirections
import shared.app.main.ui.plancreated.ProjectionAdapter
import shared.app.main.ui.plancreated.ProjectionFragment
import shared.app.main.ui.plancreated.ProjectionTab
import androidx.core.os.bundleOf
import ai.meltabex.android.util.formatCurrency as formatAmount
import ai.meltabex.android.util.monthLabel
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.setEnabledState
import ai.meltabex.android.util.setVisible
import ai.meltabex.android.util.yearLabel

/**
 * Declares Nothing as its view model type; the plan state comes from the activity-scoped
 * SavingPlanViewModel instead.
 */
class PlanCreatedAndCalculatorFragment : BaseFragment<FragmentPlanCreatedAndCalculatorBinding, Nothing>() {
    val projectionAdapter by lazy { ProjectionAdapter() }
    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var savingPlanViewModel: SavingPlanViewModel
    /**
     * Re-reads the view model's accounts on every access, so the Next handler sees whatever is
     * current at click time.
     */
    val mutualFunds : List<InvestmentAccount> get() = savingPlanViewModel.investmentAccounts()

    override fun getLayoutId() = R.layout.fragment_plan_created_and_calculator
    override fun getViewModelClass() = Nothing::class.java

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoping to requireActivity() makes this the same instance that other fragments in the
        // activity get.
        savingPlanViewModel =
            ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)

        savingPlanViewModel.loadInvestmentAccounts()
        // The instrument chosen in the list puts the plan on its scheme, which enables Next below.
        arguments?.getParcelable<InvestmentDetail>("key_investment_detail")?.let {
            // The detail's investmentId becomes the master saving plan id and its id becomes the
            // scheme id.
            savingPlanViewModel.setNeoMasterSavingPlanId(it.investmentId)
            savingPlanViewModel.setSchemeId(it.id)
        }
        binding.recyclerViewProjectionTabs.let {
            it.adapter = projectionAdapter
        }
        // Set before setTabs so the callback is already in place whenever the adapter reports a
        // tab.
        projectionAdapter.onTabSelected = { tabName, index, isWeekly ->
            showProjectionFragment(tabName, index, isWeekly)
        }
        var planDetails = savingPlanViewModel.planDetails
        binding.textViewTargetAmount.text = planDetails.amount.formatAmount()
        // Example: years "2" and months "0" gives the year branch; years "0" and months "0" falls
        // to the else branch and shows both zero parts.
        binding.textViewPlanDuration.text = if (planDetails.type == "OPEN_ENDED") {
            "Open Ended"
        } else {
            planDetails.let {
                // Blank or non-numeric years and months count as 0.
                val year = it.years.toIntOrNull() ?: 0
                val month = it.months.toIntOrNull() ?: 0
                when {
                    year <= 0 && month > 0 -> "$month ${month.monthLabel()}"
                    year > 0 && month <= 0 -> "$year ${year.yearLabel()}"
                    else -> "$year ${year.yearLabel()} $month ${month.monthLabel()}"
                }
            }
        }

        // Open-ended new plans are projected over several periods, the rest per monthly or weekly saving
        val showPeriodTabs = planDetails.type == "OPEN_ENDED" && !savingPlanViewModel.isExistingPlan()
        val data: MutableList<ProjectionTab> =
            if (showPeriodTabs
            ) {
                // Tabs of 6, 12, 24 and 36 months, with the 6-month tab preselected.
                mutableListOf(ProjectionTab(months = 6, selected = true), ProjectionTab(months = 1.toMonths()), ProjectionTab(months = 2.toMonths()), ProjectionTab(months = 3.toMonths()))
            } else {
                // The Monthly and Weekly tabs carry 0 months.
                mutableListOf(ProjectionTab("Monthly", 0, true), ProjectionTab("Weekly", 0))
            }

        if (showPeriodTabs) {
            // Large targets drop the six-month tab and add a five-year one
            if (planDetails.amount > 100_000) {
                data.removeAt(0)
                // Without this, no tab would be selected once the preselected 6-month tab is
                // removed.
                data[0].selected = true
                data.add(ProjectionTab(months = 5.toMonths()))
            }
            // Custom uses -1 as its month value.
            data.add(ProjectionTab("Custom", -1))
        }
        projectionAdapter.setTabs(data)


        // Existing plans hide the summary and header blocks.
        binding.layoutPlanSummary.setVisible(!savingPlanViewModel.isExistingPlan())
        binding.layoutPlanHeader.setVisible(!savingPlanViewModel.isExistingPlan())

        // Stays disabled until the scheduleResult observer below sees a success.
        binding.buttonNext.setEnabledState(false)

        binding.buttonNext.setOnClickListener {
            // The argument is read again on click; without it, the click does nothing.
            arguments?.getParcelable<InvestmentDetail>("key_investment_detail")?.let { investmentDetail ->
                savingPlanViewModel.setInvestmentDetail(investmentDetail)

                // Only the first MUTUAL_FUNDS account is used; when there is none, the else branch
                // below starts registration of a new account.
                val selectedMutualFund = mutualFunds.firstOrNull{ it.type=="MUTUAL_FUNDS"}
                analytics.apply {

                    // The label uses the plan name when the category is "Other" and the category
                    // name otherwise; the last value falls back to the selected duration's label
                    // when the plan type is null or empty. The !! calls throw if no category or
                    // duration is selected.
                    trackSavingPlan( "MF", "MF", investmentDetail.id, savingPlanViewModel.selectedCategory()?.id ?: "",
                        if (savingPlanViewModel.selectedCategory()!!.name== "Other") "Saving for " + savingPlanViewModel.planDetails.name else "Saving for " + savingPlanViewModel.selectedCategory()!!.name, savingPlanViewModel.planDetails.amount.toString().toDouble(), savingPlanViewModel.planDetails.type.let {
                            if (it.isNullOrEmpty()) savingPlanViewModel.selectedDuration()!!.label.toString() else savingPlanViewModel.planDetails.type ?: ""
                        } )
                }
                // An account still in INITIATED status takes the same path as having no account.
                if (selectedMutualFund != null && selectedMutualFund.status != "INITIATED") {
                    savingPlanViewModel.setAccountId(selectedMutualFund.accountId)

                    selectedMutualFund.bankAccounts?.let { list->
                        if (list.isNotEmpty()) {
                            // The holder name is copied onto the first bank account before it is
                            // stored in the view model.
                            list[0].setHolderName(selectedMutualFund.holderName)
                            savingPlanViewModel.setBankAccount(list[0])
                        }
                    }

                    selectedMutualFund.profile?.let { primary->
                        savingPlanViewModel.setProfileDetails(primary.details)
                    }

                    // Stage "1" goes to account setup when the status is ACCOUNT_CREATED and to
                    // verification otherwise; "4" goes to verification; "0", "2" and "3" go to
                    // registration; any other stage stores the account data but does not navigate.
                    if (selectedMutualFund.stage == "1") {
                        if (selectedMutualFund.status == "ACCOUNT_CREATED") {
                            navController.navigate(PlanCreatedAndCalculatorFragmentDirections.actionToAccountSetup(null, false))
                        } else {
                            navController.navigate(PlanCreatedAndCalculatorFragmentDirections.actionToVerification())
                        }
                    } else if (selectedMutualFund.stage == "4") {
                        navController.navigate(PlanCreatedAndCalculatorFragmentDirections.actionToVerification())
                    } else if (selectedMutualFund.stage == "3" ||
                        selectedMutualFund.stage == "2" ||
                        selectedMutualFund.stage == "0"
                    ) {
                        navController.navigate(PlanCreatedAndCalculatorFragmentDirections.actionToRegistration())
                    }

                } else {
                    navController.navigate(PlanCreatedAndCalculatorFragmentDirections.actionToRegistration(isNewAccount = true))
                }
            }
        }
        // Only success is handled, so a failed schedule leaves Next disabled.
        observe(savingPlanViewModel.scheduleResult()) {
            it?.onSuccess {
                binding.buttonNext.setEnabledState(true)
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Only "projection_default" and "projection_custom" are handled; any other tab name changes
     * nothing.
     */
    private fun showProjectionFragment(tabName: String, index: Int, isWeekly: Boolean) {
        when (tabName) {
            "projection_default" -> {
                // Existing plans get their own projection and return early.
                if (savingPlanViewModel.isExistingPlan()) {
                    parentFragmentManager.beginTransaction()
                        .replace(
                            R.id.fragment_projection,
                            ExistingPlanProjectionFragment().apply {
                                // Only the weekly flag is passed here; the month value is not.
                                arguments = bundleOf("is_weekly" to isWeekly)

                            })
                        .commit()

                    return
                }
                parentFragmentManager.beginTransaction()
                    .replace(
                        R.id.fragment_projection,
                        ProjectionFragment().apply {
                            // The index from the adapter is passed under "key_months" together
                            // with the weekly flag.
                            arguments = bundleOf("is_weekly" to isWeekly, "key_months" to index)

                        })
                    .commit()


            }

            "projection_custom" -> {
                // The custom projection is created without arguments.
                parentFragmentManager.beginTransaction()
                    .replace(
                        R.id.fragment_projection,
                        CustomProjectionFragment()
                    )
                    .commit()

            }
        }
    }

    /**
     * Converts years to months, so 5 becomes 60.
     */
    private fun Number.toMonths(): Int {
        return this.toInt() * 12
    }


}
