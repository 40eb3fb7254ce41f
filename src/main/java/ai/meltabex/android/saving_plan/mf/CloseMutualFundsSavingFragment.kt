/*
 * Runs the screen for closing a mutual fund saving plan, using a SavingPlanViewModel scoped to the
 * activity. onViewCreated wires the view listeners and subscribes to the model's plan, amount,
 * load fee, reason, error, result and progress streams, handing each value to an observer class
 * built with this fragment. It then asks the model to load. Picking a close reason in the adapter
 * stores it on the model and updates the withdraw button, and pressing that button submits the
 * withdrawal. When exitLoadFee is above zero, a confirmation dialog must be accepted first. Every
 * resume after the first reloads the plan.
 */
package ai.meltabex.android.saving_plan.mf

import ai.meltabex.android.R
import ai.meltabex.android.ViewIds
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.model.reason.ReasonItem
import ai.meltabex.android.saving_plan.CloseReasonAdapter
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.saving_plan.dialog.ConfirmationDialog
import ai.meltabex.android.saving_plan.mf.AmountObserver
import ai.meltabex.android.saving_plan.mf.ErrorObserver
import ai.meltabex.android.saving_plan.mf.LoadFeeObserver
import ai.meltabex.android.saving_plan.mf.PlanObserver
import ai.meltabex.android.saving_plan.mf.ProgressObserver
import ai.meltabex.android.saving_plan.mf.ReasonObserver
import ai.meltabex.android.saving_plan.mf.ResultObserver
import ai.meltabex.android.saving_plan.observer.ResumeObserver
import ai.meltabex.android.util.ViewUtils

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import org.json.JSONObject

class CloseMutualFundsSavingFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated, which runs before any onResume, so onResume can read it once its
     * first-call early return is passed.
     */
    lateinit var savingPlanViewModelGlobal: SavingPlanViewModel
    /**
     * Lets onResume skip its first call, because onViewCreated has just started loading; it is
     * never reset, so the first resume after a view is rebuilt does reload.
     */
    private var firstResumeDone = false
    /**
     * Keeps ResumeObserver from being added twice to one view; onDestroyView clears it so the next
     * view gets its own observer.
     */
    private var resumeObserved = false
    /**
     * Read by the withdraw click and the dialog but never assigned in this class, so it stays 0.0
     * unless set from outside, and then no dialog is shown.
     */
    var exitLoadFee = 0.0
    var daysBeforeClose = 0
    var feeApplicable = false
    var withdrawEnabled = false
    private var exitLoadExpanded = false
    private var closeReason = ""
    private var pendingReason = ""
    /**
     * Adapter position of the highlighted reason; -1 means none has been picked yet.
     */
    var selectedIndex = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_close_mutual_funds_saving, container, false)
    }

    override fun onResume() {
        super.onResume()
        if (!firstResumeDone) {
            firstResumeDone = true
            return
        }
        // With no plan response cached, the reload is asked for with an empty id.
        val planId = savingPlanViewModelGlobal.savingPlanResponse()?.id ?: ""
        savingPlanViewModelGlobal.loadSavingPlan(planId)
        if (!resumeObserved) {
            resumeObserved = true
            ViewUtils.observe(this, savingPlanViewModelGlobal.resumeState(), ResumeObserver(this))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Activity scope means every fragment of the same activity gets this same model instance,
        // and so the same plan and reason.
        savingPlanViewModelGlobal = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)

        requireView().findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            navController.navigateUp()
        }
        requireView().findViewById<TextView>(ViewIds.tvTitle).text = "CLOSE PLAN"

        requireView().findViewById<EditText>(ViewIds.etReason).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // A chosen reason enables the button; "Other" also needs some text
            override fun afterTextChanged(editable: Editable?) {
                val view = requireView()
                val btnWithdrawNext = view.findViewById<Button>(ViewIds.btnWithdrawNext)
                var enableVar = true
                // Traced: no reason gives false; "Other" with empty text gives false; "Other" with
                // "moving abroad" gives true; any other reason gives true whatever the field
                // holds.
                if (savingPlanViewModelGlobal.selectedReason() == "Other" || savingPlanViewModelGlobal.selectedReason().length == 0) {
                    if (savingPlanViewModelGlobal.selectedReason() == "Other") {
                        val view2 = requireView()
                        val etReason = view2.findViewById<EditText>(ViewIds.etReason)
                        enableVar = etReason.text.toString().length != 0
                    } else {
                        enableVar = false
                    }
                }
                ViewUtils.setEnabledAlpha(btnWithdrawNext, enableVar)
            }
        })

        requireView().findViewById<ImageView>(ViewIds.ivArrow).setOnClickListener {
            // Starts false, so the first tap sets it true, which hides the fee and info text and
            // shows the expand icon; the next tap shows them again.
            exitLoadExpanded = !exitLoadExpanded
            val ivArrow = requireView().findViewById<ImageView>(ViewIds.ivArrow)

            val visibility: Boolean
            if (exitLoadExpanded) {
                ViewUtils.setDrawable(ivArrow, R.drawable.ic_expand_arrow)
                visibility = false
                ViewUtils.setVisible(
                    requireView().findViewById<TextView>(ViewIds.tvExitLoadFee),
                    visibility
                )
                ViewUtils.setVisible(
                    requireView().findViewById<TextView>(ViewIds.tvExitLoadInfo),
                    visibility
                )
            } else {
                ViewUtils.setDrawable(ivArrow, R.drawable.ic_collapse_arrow)
                visibility = true
                ViewUtils.setVisible(
                    requireView().findViewById<TextView>(ViewIds.tvExitLoadFee),
                    visibility
                )
                ViewUtils.setVisible(
                    requireView().findViewById<TextView>(ViewIds.tvExitLoadInfo),
                    visibility
                )
            }
        }

        // A null resource is ignored; each value that is not null gets a new observer built with
        // this fragment.
        ViewUtils.observe(this, savingPlanViewModelGlobal.planData()) { resource ->
            resource?.observe(PlanObserver(this))
        }

        ViewUtils.observe(this, savingPlanViewModelGlobal.amountData()) { resource ->
            resource?.observe(AmountObserver(this))
        }

        ViewUtils.observe(this, savingPlanViewModelGlobal.loadFeeData()) { resource ->
            resource?.observe(LoadFeeObserver(this))
        }

        ViewUtils.observe(this, savingPlanViewModelGlobal.reasonData()) { resource ->
            resource?.observe(ReasonObserver(this))
        }

        ViewUtils.observe(this, savingPlanViewModelGlobal.errorData()) { resource ->
            resource?.observe(ErrorObserver(this))
        }

        requireView().findViewById<Button>(ViewIds.btnWithdrawNext).setOnClickListener {
            // With no plan response the tap does nothing and the button stays enabled.
            val savingPlanResponse = savingPlanViewModelGlobal.savingPlanResponse() ?: return@setOnClickListener
            val btnWithdrawNext = requireView().findViewById<Button>(ViewIds.btnWithdrawNext)
            // Disabled at once against repeat taps; in this class only the dialog's Cancel turns
            // it back on.
            ViewUtils.setEnabledAlpha(btnWithdrawNext, false)
            analyticsTracker().trackCloseClicked(
                savingPlanResponse,
                savingPlanResponse.neoSavingPlanBalance
            )
            eventTracker().track(
                "Transfer money clicked",
                JSONObject().apply {
                    put("Amount", savingPlanResponse.neoSavingPlanBalance)
                    put("Reason", savingPlanViewModelGlobal.selectedReason())
                }
            )
            // A positive fee needs confirmation first. The dialog shows the balance minus the fee,
            // e.g. 1000.0 - 12.5 gives 987.5. Proceed submits that fee, and the last argument is
            // the typed text only when "Other" is chosen.
            if (exitLoadFee > 0) {
                // daysBeforeClose goes into the message as it stands, so if it is never set the
                // text reads "before 0 days".
                ConfirmationDialog.show(title="Disclaimer", message="As you are closing the plan before $daysBeforeClose days, exit load fee will be applicable as per the scheme rules.",
                    yesListener=
                {
                    analyticsTracker().trackCloseConfirmed()
                    savingPlanViewModelGlobal.submitWithdraw(
                        savingPlanResponse.id,
                        savingPlanResponse.neoSavingPlanBalance.toString(),
                        "normal",
                        exitLoadFee,
                        savingPlanViewModelGlobal.selectedReason(),
                        if (savingPlanViewModelGlobal.selectedReason() == "Other") requireView().findViewById<EditText>(ViewIds.etReason).text.toString() else ""
                    )
                }, noListener={
                        val btnWithdrawNext = requireView().findViewById<Button>(ViewIds.btnWithdrawNext)
                        ViewUtils.setEnabledAlpha(btnWithdrawNext, true)
                    }, context=context, yesText="Proceed", noText="Cancel",
                    amount = ViewUtils.formatAmount(savingPlanResponse.neoSavingPlanBalance),
                    exitLoadFee = ViewUtils.formatAmount(exitLoadFee),
                    total = ViewUtils.formatAmount(savingPlanResponse.neoSavingPlanBalance - exitLoadFee), isin = "")
            } else {
                // With no fee, 0.0 is sent, and the last argument is the typed text only when
                // "Other" is chosen.
                savingPlanViewModelGlobal.submitWithdraw(
                    savingPlanResponse.id,
                    savingPlanResponse.neoSavingPlanBalance.toString(),
                    "normal",
                    0.0,
                    savingPlanViewModelGlobal.selectedReason(),
                    if (savingPlanViewModelGlobal.selectedReason() == "Other") requireView().findViewById<EditText>(ViewIds.etReason).text.toString() else ""
                )
            }
        }

        // Result and progress streams follow the same null check and new-observer pattern as the
        // streams above.
        ViewUtils.observe(this, savingPlanViewModelGlobal.resultData()) { resource ->
            resource?.observe(ResultObserver(this))
        }

        ViewUtils.observe(this, savingPlanViewModelGlobal.progressData()) { resource ->
            resource?.observe(ProgressObserver(this))
        }
        // Needs a cached plan response: the !! calls throw a NullPointerException if it or its
        // balance is null. The model gets the id and the balance as text.
        savingPlanViewModelGlobal.loadInitialData()
        savingPlanViewModelGlobal.initialize(
            savingPlanViewModelGlobal.savingPlanResponse()!!.id,
            savingPlanViewModelGlobal.savingPlanResponse()?.neoSavingPlanBalance!!.toString()
        )
    }

    /**
     * Lazy because itemClickHandler is declared below it. An eager initializer would run first and
     * set onItemClick from a field that is still null; the lazy block reads it on first use, after
     * construction.
     */
    private val closeReasonAdapterDelegate = lazy {
        CloseReasonAdapter().apply {
            onItemClick = itemClickHandler
        }
    }

    val closeReasonAdapter: CloseReasonAdapter by closeReasonAdapterDelegate

    /**
     * Selecting position 2 and then 0 marks item 0 selected, clears item 2, redraws both, and
     * leaves selectedIndex at 0. Tapping the selected row again only marks it once more and
     * redraws it. The item must be a ReasonItem, or the cast throws.
     */
    private val itemClickHandler: (View, Int, Any) -> Unit = { _, position, item ->
        Log.d("cnrcc", "${item.toString()}")
        (item as ReasonItem).isSelected = true
        closeReasonAdapter.notifyItemChanged(position)
        if (selectedIndex != -1 && selectedIndex != position) {
            (closeReasonAdapter.items[selectedIndex] as ReasonItem).isSelected = false
            // selectedIndex must still be a valid index in items, so a shorter list replacing the
            // one it came from would throw here.
            closeReasonAdapter.notifyItemChanged(selectedIndex)
        }
        selectedIndex = position
        savingPlanViewModelGlobal.setReason(item.reason)
        requireView().findViewById<Button>(ViewIds.btnWithdrawNext).apply {
            // Sets the button from withdrawEnabled, not from the text rule in afterTextChanged, so
            // picking "Other" can enable it before anything is typed; the next text change applies
            // the rule again.
            ViewUtils.setEnabledAlpha(
                this,
                withdrawEnabled
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only this flag is cleared; firstResumeDone stays true, so the new view's first resume
        // both reloads and registers a new ResumeObserver.
        resumeObserved = false
    }
}
