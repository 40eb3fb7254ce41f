/*
 * Shows one saving plan's details and a returns calculator, both fed by the host
 * SavingPlanViewModel2. After the view is created, label texts come from a JSON object through
 * setTexts. The plan id and pending flag are read from the arguments, and either pending-plan or
 * saved-plan details are fetched. When details succeed, bindPlanDetails fills the views and stores
 * schemeId; a non-empty id reveals the returns sections and starts calculateReturns. Spinner
 * changes also call calculateReturns, and the projection LiveData result is written by
 * bindProjection. schemeId is shared state: it must be set before calculateReturns so each
 * SipRequest carries it.
 */
package ai.meltabex.android.saving_plan

import ai.meltabex.android.R
import ai.meltabex.android.data.savingpath.PlanReturnsResponse
import ai.meltabex.android.data.savingplandetail2.SavingPlanDetail2
import ai.meltabex.android.data.sipcalculator.SipRequest
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.lifecycle.Observer
import app.shared.core.base.BaseBindingFragment
import ai.meltabex.android.data.model.PlanDetailsModel
import ai.meltabex.android.data.network.Resource
import app.shared.core.databinding.FragmentSavingPlanDetails2Binding
import ai.meltabex.android.util.getStringOrDefault
import ai.meltabex.android.util.isViewVisible
import ai.meltabex.android.util.monthsLabel
import ai.meltabex.android.util.setVisible
import ai.meltabex.android.util.showError
import ai.meltabex.android.util.toAmountText
import ai.meltabex.android.util.yearsLabel
import org.json.JSONObject

class SavingPlanDetailsFragment2 : BaseBindingFragment<FragmentSavingPlanDetails2Binding, SavingPlanViewModel2>(),
    AdapterView.OnItemSelectedListener {
    override fun getLayoutId() = R.layout.fragment_saving_plan_details2
    /**
     * Comes from the "key_plan_id" argument and picks the plan to fetch.
     */
    private var planId: String? = null
    /**
     * Stays null only when the fragment has no arguments; a missing key yields false from
     * getBoolean.
     */
    private var isPendingPlan: Boolean? = null
    /**
     * Written only by bindPlanDetails and sent with every SipRequest; null until details have been
     * bound.
     */
    private var schemeId: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        super.loadTexts(
            getHostViewModel()!!,
            "https://assets.example/newSPflow/fragment_plan_details.json"
        )
        // Both returns sections stay hidden until bindPlanDetails sees a non-empty scheme id.
        getBinding().layoutReturns.setVisible(false)
        getBinding().layoutReturnsCalculator.setVisible(false)
        val years = ArrayList<String>()
        val months = ArrayList<String>()
        // Six entries for 0 to 5 years, so a spinner position equals its year count, e.g. position
        // 2 shows "2 " plus yearsLabel(2); calculateReturns relies on this.
        for (x in 0..5) {
            years.add("$x " + yearsLabel(x))
        }
        // Twelve entries for 0 to 11 months, so here too the position is the month count.
        for (x in 0..11) {
            months.add("$x " + monthsLabel(x))
        }

        getBinding().spinnerYear.run {
            adapter = ArrayAdapter<String>(requireContext(), R.layout.simple_spinner_item, years)
        }
        getBinding().spinnerMonth.run {
            adapter = ArrayAdapter<String>(requireContext(), R.layout.simple_spinner_item, months)
        }
        // Listeners are attached before setSelection(1), so the default of one year reaches
        // onItemSelected and calculateReturns; with no amount typed, that call sends nothing.
        getBinding().spinnerMonth.onItemSelectedListener = this
        getBinding().spinnerYear.onItemSelectedListener = this
        getBinding().spinnerYear.setSelection(1)

        // Null projections are ignored; each non-null one overwrites the average return and the
        // projection values.
        getHostViewModel()?.planReturns()?.observe(viewLifecycleOwner, Observer { p: PlanReturnsResponse? ->
            if (p != null)
                bindProjection(this, p)
        })
        planId = arguments?.getString("key_plan_id")
        isPendingPlan = arguments?.getBoolean("key_is_pending_plan")

        // Pending plans and saved plans are loaded through separate requests.
        if (isPendingPlan == true) {

            // planId!! throws if the arguments hold no plan id.
            getHostViewModel()?.fetchPendingPlanDetails(planId!!)
            getHostViewModel()?.pendingPlanDetails()?.observe(viewLifecycleOwner,
                Observer<Resource<PlanDetailsModel>?> { resource ->
                    resource?.let {
                        when (resource.status) {
                            Resource.Status.SUCCESS -> {
                                // Only SUCCESS and ERROR act; other statuses leave the screen as
                                // it is.
                                bindPlanDetails(this, planModel = resource.data)
                            }
                            Resource.Status.ERROR -> {
                                showError(this, resource.message)
                            }
                            else -> {}
                        }
                    }
                })


        } else {
            getHostViewModel()?.fetchPlanDetails(planId!!)
            getHostViewModel()?.planDetails()?.observe(viewLifecycleOwner,
                Observer<Resource<List<SavingPlanDetail2>>?> { resource ->
                    resource?.let {
                        when (resource.status) {
                            Resource.Status.SUCCESS -> {
                                // Only the first element of the list is shown; a null or empty
                                // list throws here.
                                bindPlanDetails(this, detail = resource.data!![0])
                            }
                            Resource.Status.ERROR -> {
                                showError(this, resource.message)
                            }
                            else -> {}
                        }
                    }
                })


        }
        // The indexes 0, 1 and 2 select the fees, scheme document and minimum investment sections
        // in ExpandToggleClickListener.
        getBinding().textViewFeesLabel.setOnClickListener(ExpandToggleClickListener(0, this))
        getBinding().textViewSchemeDocumentLabel.setOnClickListener(ExpandToggleClickListener(1, this))
        getBinding().textViewMinInvestmentLabel.setOnClickListener(ExpandToggleClickListener(2, this))


    }

    override fun getViewModelClass(): Class<SavingPlanViewModel2> = SavingPlanViewModel2::class.java

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        calculateReturns()
    }

    fun calculateReturns() {
        // toIntOrNull gives null for blank, non-numeric or out-of-range input, and then no request
        // is sent.
        val monthlySaving = getBinding().editTextMonthlyAmount.text.toString().trim().toIntOrNull()
        val years: Int = getBinding().spinnerYear.selectedItemPosition
        val months: Int = getBinding().spinnerMonth.selectedItemPosition
        if (monthlySaving != null) {
            // Spinner positions are counts, so 2 years and 3 months give 2 * 12 + 3 = 27 months.
            var totalMonths = years * 12 + months
            // schemeId may still be null if a spinner fires before plan details have been bound.
            val sipRequest = SipRequest(tenureMonths = totalMonths, montlySaveAmount = monthlySaving, schemeId = schemeId)
            getHostViewModel()?.calculateSip(sipRequest)
        }

    }


    override fun setTexts(json: JSONObject) {
        // A key missing from the JSON leaves that label as an empty string.
        getBinding().textViewReturnsLabel.text = json.getStringOrDefault("label_returns", "")
        getBinding().textViewAvgReturnLabel.text = json.getStringOrDefault("label_avg_returns", "")
        getBinding().textViewMinInvestmentLabel.text = json.getStringOrDefault("label_minimum_save", "")
        getBinding().textView1stSaveLabel.text = json.getStringOrDefault("label_1st_save", "")
        getBinding().textViewSubsequentSaveLabel.text = json.getStringOrDefault("label_subsequent_save", "")
        getBinding().textViewReturnsCalculatorLabel.text = json.getStringOrDefault("label_returns_calculator", "")
        getBinding().textViewSaveLabel.text = json.getStringOrDefault("label_save", "")
        getBinding().textViewForLabel.text = json.getStringOrDefault("label_for", "")
        getBinding().textViewProjectionBarTip.text = json.getStringOrDefault("label_after_years", "")
        getBinding().layoutSavingPlanProjection.textViewYourSavingsLabel.text =
            json.getStringOrDefault("label_your_savings", "")
        getBinding().layoutSavingPlanProjection.textViewReturnsLabel.text =
            json.getStringOrDefault("label_returns_value_calculator", "")
        getBinding().layoutSavingPlanProjection.textViewStarInfo.text =
            json.getStringOrDefault("label_calculation_based_on", "")
        getBinding().textViewFeesLabel.text = json.getStringOrDefault("label_fees", "")
        getBinding().textViewExitLoadLabel.text = json.getStringOrDefault("label_exit_load", "")
        getBinding().textViewSchemeDocumentLabel.text = json.getStringOrDefault("label_scheme_document", "")
        getBinding().textViewClickBelowLabel.text = json.getStringOrDefault("label_click_view_scheme_document", "")
        getBinding().buttonViewSchemeDocument.text = json.getStringOrDefault("button_view_scheme_document", "")


    }

    // Toggles a collapsible section and flips the arrow icon on its label.
    class ExpandToggleClickListener(val action: Int, val fragment: Any) : View.OnClickListener {
        /**
         * fragment is cast to SavingPlanDetailsFragment2 in each branch, so any other object
         * throws ClassCastException, and an action other than 0, 1 or 2 throws
         * NullPointerException.
         */
        override fun onClick(v: View?) {

            when (action) {
                0 -> {
                    val fragt = fragment as SavingPlanDetailsFragment2
                    // Visibility is flipped first, and the icon is then chosen from the new state:
                    // a hidden section shows the down arrow, a shown one the collapse arrow.
                    fragt.getBinding().layoutFees.setVisible(!fragt.getBinding().layoutFees.isViewVisible())
                    fragt.getBinding().textViewFeesLabel.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        if (!fragt.getBinding().layoutFees.isViewVisible()) R.drawable.ic_collapse_down_arrow else R.drawable.ic_collapse_arrow,
                        0
                    )
                }
                1 -> {
                    val fragt = fragment as SavingPlanDetailsFragment2
                    fragt.getBinding().layoutSchemeDocument.setVisible(!fragt.getBinding().layoutSchemeDocument.isViewVisible())
                    fragt.getBinding().textViewSchemeDocumentLabel.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        if (!fragt.getBinding().layoutSchemeDocument.isViewVisible()) R.drawable.ic_collapse_down_arrow else R.drawable.ic_collapse_arrow,
                        0
                    )
                }
                2 -> {
                    val fragt = fragment as SavingPlanDetailsFragment2
                    fragt.getBinding().layoutMinInvestment.setVisible(!fragt.getBinding().layoutMinInvestment.isViewVisible())
                    fragt.getBinding().textViewMinInvestmentLabel.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        if (!fragt.getBinding().layoutMinInvestment.isViewVisible()) R.drawable.ic_collapse_down_arrow else R.drawable.ic_collapse_arrow,
                        0
                    )
                }
                else -> throw NullPointerException()
            }
        }

    }

    companion object {
        /**
         * Interest is shown with a percent sign, e.g. 12.5 becomes "12.5%"; returns and total
         * savings go through toAmountText.
         */
        fun bindProjection(fragment: SavingPlanDetailsFragment2, projection: PlanReturnsResponse) {
            fragment.getBinding().textViewAvgReturnValue.text = "${projection.interest}%"
            fragment.getBinding().layoutSavingPlanProjection.textViewReturns.text = projection.returns.toAmountText()
            fragment.getBinding().layoutSavingPlanProjection.textViewSavings.text = projection.totalSaving.toAmountText()
        }

        /**
         * detail takes priority if both are given; with neither, every text is set blank and
         * schemeId keeps its previous value.
         */
        fun bindPlanDetails(
            fragment: SavingPlanDetailsFragment2,
            detail: SavingPlanDetail2? = null,
            planModel: PlanDetailsModel? = null
        ) {
            val interest: String?
            var minSave: String?
            var schemeDoc = ""
            val subSave: String?
            var exitLoad: String?
            var exitLoadContent: String?
            var schemeType: String = ""

            if (detail != null) {
                schemeType = detail.schemeInfo.schemeName
                // Setting schemeId here, before the calculateReturns call below, makes the first
                // SipRequest carry this plan's scheme.
                fragment.schemeId = detail.schemeInfo.schemeId
                // The earned-amount view is filled only on this path; the pending-plan path leaves
                // it untouched.
                fragment.getBinding().textViewReturnValue.text = detail.extraEarnedAmount.toAmountText()
                interest = "${detail.schemeInfo.interestRateYear}%"
                exitLoad = "${detail.exitLoad}%"
                exitLoadContent = detail.exitLoadContent
                minSave = detail.schemeInfo.minimumSave.toAmountText()
                subSave = detail.schemeInfo.minimumSubSave.toAmountText()
                schemeDoc = detail.schemeDoc
            } else if (planModel != null) {
                // A pending model without schemeInfo yields empty strings instead of failing, and
                // it supplies no exit load, so those fields are blanked.
                schemeType = planModel.schemeInfo?.schemeName.orEmpty()
                fragment.schemeId = planModel.scheme.id
                interest = planModel.schemeInfo?.let { "${it.interestRateYear}%" }.orEmpty()
                minSave = planModel.schemeInfo?.run { minimumSave.toAmountText() }.orEmpty()
                subSave = planModel.schemeInfo?.run { minimumSubSave.toAmountText() }.orEmpty()
                schemeDoc = planModel.schemeDoc.orEmpty()
                exitLoadContent = ""
                exitLoad = ""
            } else {
                interest = ""
                exitLoad = ""
                exitLoadContent = ""
                minSave = ""
                subSave = ""
            }

            // A non-empty scheme id is the only condition that starts a calculation and shows the
            // returns sections.
            if (!fragment.schemeId.isNullOrEmpty())
                fragment.calculateReturns()
            fragment.getBinding().layoutReturns.setVisible(!fragment.schemeId.isNullOrEmpty())
            fragment.getBinding().layoutReturnsCalculator.setVisible(!fragment.schemeId.isNullOrEmpty())
            fragment.getBinding().textViewRdMf.text =
                if (detail?.schemeInfo?.isMutualFund == true || planModel?.schemeInfo?.isMutualFund == true) "MF" else "RD"
            fragment.getBinding().tvPlanName.text = schemeType
            fragment.getBinding().textViewAvgReturnValue.text = interest
            fragment.getBinding().textViewExitLoadValue.text = exitLoad
            fragment.getBinding().textViewExitLoadDesc.text = exitLoadContent
            fragment.getBinding().textView1stSaveValue.text = minSave
            fragment.getBinding().textViewSubsequentSaveValue.text = subSave

            // The click handler captures schemeType and schemeDoc as they are at bind time; a
            // later bind replaces the listener with new values.
            fragment.getBinding().buttonViewSchemeDocument.setOnClickListener {
                SchemeDocumentActivity.launch(
                    it.context,
                    schemeType = schemeType,
                    docUrl = schemeDoc
                )

            }
            // For mutual funds the average-return label is replaced and the non-mutual-fund layout
            // is hidden; this method has no branch that shows that layout again.
            if (detail?.schemeInfo?.isMutualFund == true || (planModel?.schemeInfo?.isMutualFund == true)) {
                fragment.getBinding().textViewAvgReturnLabel.text = "Avg 3 year returns"
                fragment.getBinding().layoutNonMutualFund.setVisible(false)
            }


        }


    }


}
