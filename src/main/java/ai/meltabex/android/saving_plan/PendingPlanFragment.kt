/*
 * Shows the tracker screen for a saving plan that is not yet active: its image, name, savings
 * goal, progress, and one step whose look and click action depend on the plan status. Both view
 * models are scoped to the activity, so their state is shared with other fragments of the same
 * activity. Each onResume asks the view model to load the plan again. Each plan-details update
 * calls renderPlan, which reads the current plan and status back from the view model. Scheme and
 * pending-plan results set the plan name, and route events are passed to the nav controller.
 */
package ai.meltabex.android.saving_plan

import ai.meltabex.android.R
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.data.savingpath.SchemeInfo
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import ai.meltabex.android.ViewIds
import ai.meltabex.android.data.model.PlanDetailsModel
import app.shared.core.savingplan.PendingPlanFragmentArgs
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.util.loadImage
import ai.meltabex.android.util.fromHtml
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.showOrInVisible

class PendingPlanFragment : BaseFragment() {
    /**
     * unspecifiedPlan decides whether back (system or toolbar arrow) finishes the whole activity
     * or only navigates up.
     */
    private val argsDelegate by navArgs<PendingPlanFragmentArgs>()
    private lateinit var savingPlanViewModel: SavingPlanViewModel
    private lateinit var savingPlanViewModel2: SavingPlanViewModel2
    /**
     * Set only by convertResponse, as a side effect of building the model.
     */
    private var planId: String? = null
    /**
     * Filled by bindPlanName from whichever view model source delivered last.
     */
    private var schemeInfo: SchemeInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // addCallback(this) ties the callback to this fragment's lifecycle, so it only intercepts
        // back while the fragment is at least started.
        if (argsDelegate.unspecifiedPlan) requireActivity().onBackPressedDispatcher.addCallback(this) {
            requireActivity().supportFinishAfterTransition()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_pending_plan, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so a status change made elsewhere (for example after a payment
        // screen) shows on return. onResume runs after onViewCreated, so the lateinit view model
        // is assigned by then.
        if (savingPlanViewModel.isExistingPlan()) savingPlanViewModel.loadExistingPlan()
        else savingPlanViewModel.loadNewPlan()
    }

    @SuppressLint("DefaultLocale")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fetched from the activity's store rather than the fragment's, so every fragment in the
        // activity gets the same instances.
        savingPlanViewModel = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)
        savingPlanViewModel2 = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel2::class.java)

        // Each plan load re-renders the tracker. viewLifecycleOwner drops the observer when the
        // view is destroyed.
        savingPlanViewModel.planDetailsState().observe(viewLifecycleOwner) {
            renderPlan()
        }
        requireView().findViewById<ImageView>(ViewIds.ivBack).setOnClickListener { navController.navigateUp() }
        navController = findNavController()

        // The route observer navigates through navController, so it is assigned before the
        // observers are registered.
        observeViewModels()

        // This listener replaces the one set above, so the unspecifiedPlan check decides what the
        // arrow does.
        requireView().findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            if (argsDelegate.unspecifiedPlan) requireActivity().supportFinishAfterTransition()
            else navController.navigateUp()
        }

        requireView().findViewById<TextView>(ViewIds.tvNext).showOrInVisible(true)
    }

    private fun observeViewModels() {
        // Both sources call bindPlanName, so the plan name on screen comes from whichever result
        // arrived last.
        observe(savingPlanViewModel.schemeDetailsState()) { r ->
            r?.handle { bindPlanName(it) }
        }
        observe(savingPlanViewModel2.pendingPlanDetails()) { r ->
            r?.onSuccess { bindPlanName(it) }
        }
        observe(savingPlanViewModel.pendingPlanRoute()) { r -> r?.handle { navController.navigate(it) } }
    }

    private fun bindPlanName(it: PlanDetailsModel) {
        schemeInfo = it.schemeInfo
        // A plan without schemeInfo sets the text to null, which leaves the name blank.
        requireView().findViewById<TextView>(ViewIds.tvPlanName).text = it.schemeInfo?.schemeName
    }

    // Builds a plan model from the server response; fields the response lacks stay empty.
    fun NeoSavingPlanResponse.convertResponse(): ai.meltabex.android.data.model.PlanDetailsModel {
        // Writes into the fragment's planId field, so calling this changes fragment state and does
        // not only return a value.
        planId = this@convertResponse.id
        // The !! throws NullPointerException when the response has no schemeDetails, so callers
        // need a response with scheme details.
        val schCode = this@convertResponse.schemeDetails!!.schCode
        // Only the scheme code is carried over. Every other scheme field is an empty string or
        // zero.
        val planScheme = ai.meltabex.android.data.model.PlanDetailsModel.Scheme("", "", 0, 0, "", 0, 0, 0, 0, 0, schCode, "", "", "")
        // targetAmount.toInt() drops any fraction. Null tracker title, description and CTA become
        // empty strings so the tracker never shows "null".
        return ai.meltabex.android.data.model.PlanDetailsModel(
            0L,
            this@convertResponse.id,
            0L,
            this@convertResponse.neoSavingPlanName,
            "",
            "",
            planScheme,
            this@convertResponse.targetAmount.toInt(),
            "",
            this@convertResponse.planType,
            this@convertResponse.maturityDate,
            "",
            "5e6cb6a5f41fd44cada00233",
            "",
            this@convertResponse.imgUrl,
            "",
            "",
            0,
            this@convertResponse.trackerTitle ?: "",
            this@convertResponse.trackerDescription ?: "",
            this@convertResponse.trackerCta ?: ""
        )
    }

    @SuppressLint("SetTextI18n")
    private fun renderPlan() {

        // Nothing is drawn until the view model holds a plan. An early update with no plan is
        // ignored.
        val savingPlanModel = savingPlanViewModel.currentPlan() ?: return
        val ivPlan: ImageView = requireView().findViewById(ViewIds.ivPlan)
        ivPlan.loadImage(savingPlanModel.imgUrl)

        val tvTitle = requireView().findViewById<TextView>(ViewIds.tvTitle)
        tvTitle.text = savingPlanModel.neoSavingPlanName

        val subTitle = requireView().findViewById<TextView>(ViewIds.tvSubTitle)
        val targetDate = savingPlanModel.targetDate

        // The first matching branch wins. A "Piggy bank" plan ignores amount and date. A plan with
        // target 5000 and no date shows "Need to save " plus 5000.asRupee(). Adding a date appends
        // " by" and the date.
        subTitle.text = when {
            savingPlanModel.planType == "Piggy bank" -> "Just save without any goal in mind"
            targetDate.isNullOrEmpty() -> "Need to save ${savingPlanModel.targetAmount.asRupee()}"
            else -> "Need to save ${savingPlanModel.targetAmount.asRupee()} by $targetDate"
        }

        val textView = requireView().findViewById<TextView>(ViewIds.tvProgressAmount)

        // Only the two goal-based types show "0 / target". For example, a "Save-for-Something
        // Plan" with target 10000 shows 0.asRupee() next to "/ " plus 10000.asRupee(). All other
        // types show the zero amount followed by "saved".
        if (savingPlanModel.planType != "Save-for-Something Plan" && savingPlanModel.planType != "Mutual Funds") {
            requireView().findViewById<TextView>(ViewIds.tvPlanGoal).text = "saved"
            textView.text = "${0.asRupee()} "
        } else {
            requireView().findViewById<TextView>(ViewIds.tvPlanGoal).text =
                "/ ${savingPlanModel.targetAmount.asRupee()}"

            textView.text = "${0.asRupee()}"
        }

        requireView().findViewById<LinearLayout>(ViewIds.layoutPlanHead)
            .setOnClickListener { savingPlanViewModel.onPlanHeadClicked() }

        // The step icon and the unselected check are reset on every render, whatever the status.
        requireView().findViewById<ImageView>(ViewIds.ivStep).setImageResource(R.drawable.step5)
        requireView().findViewById<ImageView>(ViewIds.ivSelectStatus)
            .setImageResource(R.drawable.ic_unselected_check)

        requireView().findViewById<ConstraintLayout>(ViewIds.stepsContainer).showOrInVisible(true)

        // Views that a branch does not touch keep their earlier state. An unrecognised status
        // leaves the step exactly as the last render set it.
        when (savingPlanViewModel.planStatus()) {
            "INITIALIZE" -> {

                // INITIALIZE means the first step is still to do. The status line is hidden, and
                // both the step and Next start the step.
                requireView().findViewById<TextView>(ViewIds.tvStatus).showOrInVisible(false)
                requireView().findViewById<TextView>(ViewIds.tvDetail).showOrInVisible(false)

                requireView().findViewById<TextView>(ViewIds.tvStepTitle).run {
                    // orEmpty avoids "null" in the markup. wrapBold adds bold and underline, and
                    // fromHtml turns the tags into styled text.
                    wrapBold(savingPlanModel.trackerTitle.orEmpty()).fromHtml().apply {
                        text = this
                    }
                    setTextColor(Color.parseColor("#2277EA"))
                }
                requireView().findViewById<ConstraintLayout>(ViewIds.stepsContainer)
                    .setOnClickListener { savingPlanViewModel.onStepClicked() }
                requireView().findViewById<TextView>(ViewIds.tvNext)
                    .setOnClickListener { savingPlanViewModel.onStepClicked() }
                requireView().findViewById<TextView>(ViewIds.tvNext).showOrInVisible(true)
            }
            "PENDING" -> {
                // PENDING shows the title in plain text with a "Processing" status.
                requireView().findViewById<TextView>(ViewIds.tvStepTitle)
                    .setTextColor(Color.parseColor("#313131"))
                requireView().findViewById<TextView>(ViewIds.tvStepTitle).text = savingPlanModel.trackerTitle

                requireView().findViewById<TextView>(ViewIds.tvStatus).showOrInVisible(true)
                requireView().findViewById<TextView>(ViewIds.tvDetail).showOrInVisible(true)
                requireView().findViewById<TextView>(ViewIds.tvStatus).text = "Status: ".fromHtml() ?: ""
                requireView().findViewById<TextView>(ViewIds.tvDetail)
                    .setTextColor(Color.parseColor("#D9BC3F"))
                requireView().findViewById<TextView>(ViewIds.tvDetail).text =
                    "&nbsp; Processing".fromHtml() ?: ""
                // Clicks on the step are removed and Next is hidden, so a processing payment
                // cannot be started again from here.
                requireView().findViewById<ConstraintLayout>(ViewIds.stepsContainer).setOnClickListener(null)
                requireView().findViewById<TextView>(ViewIds.tvNext).showOrInVisible(false)
            }
            "FAILURE" -> {
                // FAILURE shows an underlined failure message. Both the step and Next lead to
                // retrying the payment.
                requireView().findViewById<TextView>(ViewIds.tvStepTitle)
                    .setTextColor(Color.parseColor("#313131"))
                requireView().findViewById<TextView>(ViewIds.tvStepTitle).text = savingPlanModel.trackerTitle

                requireView().findViewById<TextView>(ViewIds.tvStatus).showOrInVisible(true)
                requireView().findViewById<TextView>(ViewIds.tvDetail).showOrInVisible(true)
                requireView().findViewById<TextView>(ViewIds.tvStatus).text =
                    "<b><u>Status:</b></u>&nbsp;".fromHtml() ?: ""
                requireView().findViewById<TextView>(ViewIds.tvDetail)
                    .setTextColor(Color.parseColor("#F77575"))
                requireView().findViewById<TextView>(ViewIds.tvDetail).text =
                    "<b><u>Payment failed. Click to retry payment.</b></u>".fromHtml() ?: ""
                requireView().findViewById<ConstraintLayout>(ViewIds.stepsContainer)
                    .setOnClickListener { savingPlanViewModel.onRetryPaymentClicked() }
                requireView().findViewById<TextView>(ViewIds.tvNext)
                    .setOnClickListener { savingPlanViewModel.onRetryPaymentClicked() }
                requireView().findViewById<TextView>(ViewIds.tvNext).showOrInVisible(true)
            }
            else -> {
            }
        }

    }

    /**
     * Wraps the text in bold and underline tags for use with fromHtml.
     */
    private fun wrapBold(text: String): String = "<b><u>$text</b></u>"
}
