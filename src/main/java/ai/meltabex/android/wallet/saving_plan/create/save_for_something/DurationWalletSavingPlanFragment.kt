/*
 * Lets the user pick how long a saving plan runs and shows the resulting monthly amount. A
 * duration comes either from a preset chip or, after choosing "Other", from the year and month
 * spinners. Each choice is written into the plan details held by an activity-scoped view model and
 * then rebound to the layout. The save button checks the months and asks the view model to save. A
 * successful save response starts an external payment activity, and its result moves navigation to
 * a success or failure screen.
 */
package ai.meltabex.android.wallet.saving_plan.create.save_for_something

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.lifecycle.ViewModelProviders
import com.google.android.flexbox.FlexboxLayoutManager
import ai.meltabex.android.R
import ai.meltabex.android.base.BaseFragment
import app.shared.core.base.BasePaymentListener
import app.core.main.data.plan.PlanDetails
import app.shared.core.data.model.SavingPlanSaveResponse
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import app.core.main.ui.savingplan.AmountDetail
import app.client.android.ui.saving.DurationAdapter
import app.shared.core.ui.plan.DurationWalletSavingPlanBinding
import app.shared.core.ui.plan.create.navigation.PaymentResults
import ai.meltabex.android.util.isCurrentDestination as isOnDestination
import ai.meltabex.android.util.observe as observeLiveData
import ai.meltabex.android.util.setVisible
import ai.meltabex.android.util.showError
import kotlinx.android.synthetic.main.fragment_duration_wallet_saving_plan.*
import java.io.Serializable

class DurationWalletSavingPlanFragment : BaseFragment(), Serializable {

    /**
     * Reads only the first word of each text, so "2 years" and "2" both count as 2. It returns
     * nothing: the result is written into planDetails.monthlyAmount, and each caller rebinds
     * planDetails afterwards so the layout shows it.
     */
    private fun calculateMonthlyAmount(planDetails: PlanDetails) {
        // Divides the amount by the total number of months, e.g. yearsText "1" and monthsPart "6"
        // give 12 + 6 = 18. The % 12 binds tighter than +, so it applies only to the months term.
        // No duration yet (0 months, as the spinners first report) leaves it empty.
        val months = (
            (if (planDetails.yearsText.isNotEmpty()) {
                // toInt throws NumberFormatException if the first word is not a whole number, for
                // example a text with a leading space.
                planDetails.yearsText.split(" ")[0].toInt() * 12
            } else {
                0
            }) +
                (if (planDetails.monthsPart.isNotEmpty()) {
                    planDetails.monthsPart.split(" ")[0].toInt()
                } else {
                    0
                }) % 12
            )
        // For example, an amount of 9000 over 18 months gives 9000 / 18 = 500.
        planDetails.monthlyAmount = if (months > 0) (planDetails.amount / months).toString() else ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_duration_wallet_saving_plan, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binds to the view already inflated in onCreateView; setFragment hands the fragment to
        // the binding so the layout can refer to it.
        val binding = DurationWalletSavingPlanBinding.bind(view)
        with(binding) {
            setFragment(this@DurationWalletSavingPlanFragment)
            // Scoping to the activity returns the same SavingPlanViewModel to every fragment that
            // asks with this activity, so they all share planDetails.
            val viewModel = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)
            // Runs whenever the save result is published, so the payment starts only after
            // viewModel.save from the button below has produced a response.
            observeLiveData(viewModel.planDetailsResource) { resource ->
                resource?.handle(object : BasePaymentListener<SavingPlanSaveResponse>(this@DurationWalletSavingPlanFragment) {
                    override fun success(item: SavingPlanSaveResponse): Boolean {
                        startPayment(
                            item.walletContribution.toDouble(),
                            item.savingPlanId
                        )
                        return true
                    }
                })
            }
            // Checks only monthsPart, reading its first word. An empty value, as left after
            // choosing "Other" before any month spinner selection, fails with the minimum-months
            // error. A value above 120 fails with the maximum-months error. Each failure shows its
            // error, and the function returns whether both checks passed.
            fun validateMonths(): Boolean {
                var valid = true
                if (viewModel.planDetails.monthsPart.isEmpty()) {
                    showError(getString(R.string.error_min_months))
                    valid = false
                }
                if (viewModel.planDetails.monthsPart.isNotEmpty() && viewModel.planDetails.monthsPart.split(" ")[0].toInt() > 120) {
                    showError(getString(R.string.error_max_months))
                    valid = false
                }
                return valid
            }

            // The amount is appended straight after the question text, with nothing in between.
            tvTitle.text = "${getString(R.string.how_much_do_you_want_to_save_every_month)}${viewModel.planDetails.amount}"
            with(durationList) {
                layoutManager = FlexboxLayoutManager(context).apply {
                    flexDirection = 0
                    justifyContent = 0
                    flexWrap = 1
                }
                adapter = DurationAdapter().apply {
                    // A preset splits its month count into whole years and the remainder, for
                    // example 18 gives yearsText "1" and monthsPart "6", and then the monthly
                    // amount is recomputed. "Other" shows the custom layout and clears both parts,
                    // so the spinners must supply the duration.
                    onItemClick = { _, _, duration ->
                        customDurationLayout.setVisible(duration.months == AmountDetail.OTHER)
                        if (duration.months != AmountDetail.OTHER) {
                            viewModel.planDetails.monthsPart = (duration.months % 12).toString()
                            viewModel.planDetails.yearsText = (duration.months / 12).toString()
                            calculateMonthlyAmount(viewModel.planDetails)
                            // Assigning planDetails again pushes the changed fields into the bound
                            // layout.
                            binding.planDetails = viewModel.planDetails
                        } else {
                            viewModel.planDetails.monthsPart = ""
                            viewModel.planDetails.yearsText = ""
                        }
                    }
                }.apply {
                    // Each entry pairs a label with its length in months; "Other" carries the
                    // AmountDetail.OTHER marker that onItemClick checks for.
                    add(AmountDetail("3 months", 3))
                    add(AmountDetail("6 months", 6))
                    add(AmountDetail("9 months", 9))
                    add(AmountDetail("1 year", 12))
                    add(AmountDetail("1 year 6 months", 18))
                    add(AmountDetail("Other", AmountDetail.OTHER))
                }
            }
            // Holds "0 years" to "10 years", eleven entries, so a position equals its year count.
            val yearsList = mutableListOf<String>().apply {
                (0..10).forEach { add("$it years") }
            }
            this@DurationWalletSavingPlanFragment.yearsSpinner.apply {
                adapter = ArrayAdapter<String>(
                    context,
                    android.R.layout.simple_list_item_1,
                    yearsList
                )
                onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // The position indexes the same list the adapter was built from, so it
                        // always maps back to the shown text.
                        val selectedValue = yearsList[position]
                        viewModel.planDetails.yearsText = selectedValue
                        // Ten years is the top choice, so the months part is set to the months
                        // spinner's first entry, "0 month", and the spinner is moved back to it.
                        if (viewModel.planDetails.yearsText.split(" ")[0].toInt() == 10) {
                            viewModel.planDetails.monthsPart = "0 month"
                            this@DurationWalletSavingPlanFragment.monthsSpinner.setSelection(0)
                        }
                        calculateMonthlyAmount(viewModel.planDetails)
                        binding.planDetails = viewModel.planDetails
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                }
            }
            // Holds "0 month" to "11 month", twelve entries, with position 0 being the "0 month"
            // that the years listener selects.
            val monthsList = mutableListOf<String>().apply {
                (0..11).forEach { add("$it month") }
            }
            this@DurationWalletSavingPlanFragment.monthsSpinner.apply {
                adapter = ArrayAdapter<String>(
                    context,
                    android.R.layout.simple_list_item_1,
                    monthsList
                )
                onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        val selectedValue = monthsList[position]
                        // The stored text keeps its " month" suffix; calculateMonthlyAmount and
                        // validateMonths read only its first word.
                        viewModel.planDetails.monthsPart = selectedValue
                        calculateMonthlyAmount(viewModel.planDetails)
                        binding.planDetails = viewModel.planDetails
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                }
            }
            // Nothing is saved when validation fails. Otherwise the save result arrives through
            // the planDetailsResource observer, not here.
            saveButton.setOnClickListener {
                if (validateMonths()) {
                    viewModel.save(viewModel.planDetails)
                }
            }
        }
    }

    /**
     * Builds an implicit intent for the payment delegate action, passing the amount and the plan
     * id as query parameters on its URI. The amount uses Double's text form, for example 500.0.
     */
    private fun startPayment(amount: Double, userSavingPlanId: String) {
        var intent = Intent(
            "ai.meltabex.android.action.RAZOR_PAY_DELEGATE",
            Uri.Builder()
                .scheme("app")
                .authority("meltabex")
                .path("razorpay")
                .appendQueryParameter("amount", amount.toString())
                .appendQueryParameter("userSavingPlanId", userSavingPlanId)
                .build()
        )
        // Throws ActivityNotFoundException if no installed activity handles this action.
        startActivityForResult(intent, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Navigation happens only if this fragment is still the current destination, so a late
        // result does not navigate from another screen. Result codes other than RESULT_OK and 1,
        // such as RESULT_CANCELED, leave the screen as it is.
        when (requestCode) {
            // Request code used by startPayment
            0 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        if (isOnDestination(R.id.durationWalletSavingPlanFragment))
                            navController.navigate(PaymentResults.Action.success())
                    }
                    1 -> {
                        if (isOnDestination(R.id.durationWalletSavingPlanFragment))
                            navController.navigate(PaymentResults.Action.failed())
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
