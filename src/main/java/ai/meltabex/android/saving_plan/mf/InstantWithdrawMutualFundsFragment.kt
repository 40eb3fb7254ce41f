/*
 * Runs the withdrawal screen for a mutual-fund saving plan: the user picks instant (IMPS) or
 * regular payout, types an amount, and the next button is enabled only while the amount lies
 * between the scheme minimum and that method's upper limit. All data comes from the
 * activity-scoped SavingPlanViewModel, and results come back as one-shot events observed in
 * onViewCreated (loading, toast, error, success, status). When the plan carries an exit load,
 * edits are debounced and the fee is recalculated through the view model, whose states event fills
 * exitLoadFee and waitingDays. Pressing next leads to a full-balance confirmation, an exit-load
 * disclaimer or a direct withdrawal.
 */
package ai.meltabex.android.saving_plan.mf

import ai.meltabex.android.R
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.saving_plan.dialog.ConfirmationDialog
import ai.meltabex.android.saving_plan.dialog.ExitLoadDialog
import ai.meltabex.android.util.ViewUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.android.synthetic.main.fragment_mutual_funds_instant_withdraw.*
import java.util.Timer
import java.util.TimerTask
import org.json.JSONObject

class InstantWithdrawMutualFundsFragment : BaseFragment() {
    /**
     * Marks that onResume has run once; the first call does nothing because onViewCreated has just
     * drawn the data, and later resumes refresh the plan.
     */
    private var resumed = false
    /**
     * Keeps the plan-updates observer from being added again on every resume while one view
     * exists.
     */
    private var updatesObserved = false

    private lateinit var savingPlanViewModelGlobal: SavingPlanViewModel
    /**
     * Makes the group3-to-group2 swap happen only on the first focus of the amount field for each
     * created view.
     */
    private var amountFocused = false

    /**
     * Starts false; when true the arrow shows ic_expand_arrow and both exit-load texts are hidden.
     */
    private var exitLoadExpanded = false

    /**
     * A new Timer is made for each edit while an exit load applies; onTextChanged cancels the
     * pending one before afterTextChanged schedules the next, so only the last edit in a 600 ms
     * burst reaches the view model.
     */
    var debounceTimer: Timer? = null

    private var infoText = ""
    private var errorText = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Pans the activity window so the focused amount field stays in view instead of resizing
        // the layout; this is set on the whole activity window.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        return inflater.inflate(R.layout.fragment_mutual_funds_instant_withdraw, container, false)
    }

    override fun onResume() {
        super.onResume()
        if (!resumed) {
            resumed = true
        } else {
            val response1 = savingPlanViewModelGlobal.getNeoSavingPlan()
            // With no plan loaded, an empty id is passed to the refresh.
            val id = response1?.id ?: ""

            // The refreshed plan reaches this screen through getSavingPlanUpdates, which redraws
            // the balances and re-validates the amount.
            savingPlanViewModelGlobal.refreshSavingPlan(id)
            if (!updatesObserved) {
                updatesObserved = true
                ViewUtils.observe(this, savingPlanViewModelGlobal.getSavingPlanUpdates()) {
                    updateBalanceInfo()
                    updateWithdrawButton()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset for each new view so the first focus swaps the groups again.
        amountFocused = false
        savingPlanViewModelGlobal =
            ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)
        updateWithdrawButton()
        updateBalanceInfo()
        rbInstant.setOnClickListener {
            // The method string goes to withdraw unchanged, and "normal" also decides whether the
            // success description is shown.
            withdrawMethod = "IMPS"
            // Each listener unchecks the other button itself so only one method stays selected,
            // then re-validates against that method's upper limit.
            rbRegular.isChecked = false
            updateWithdrawButton()
        }
        rbRegular.setOnClickListener {
            withdrawMethod = "normal"
            rbInstant.isChecked = false
            updateWithdrawButton()
        }
        etAmount.setOnFocusChangeListener { _, b ->
            if (b) {
                if (!amountFocused) {
                    amountFocused = true
                    ViewUtils.setVisible(group3, false)
                    ViewUtils.setVisible(group2, true)
                }
            }
        }
        ivBack.setOnClickListener {
            // Back is ignored while the view model reports a withdrawal in progress.
            if (!savingPlanViewModelGlobal.isProcessing()) {
                navController.navigateUp()
            }
        }
        tvTitle.text = "WITHDRAW MONEY"
        ivArrow.setOnClickListener {
            exitLoadExpanded = !exitLoadExpanded
            if (exitLoadExpanded) {
                ViewUtils.setImage(ivArrow, R.drawable.ic_expand_arrow)
                ViewUtils.setVisible(tvExitLoadFee, false)
                ViewUtils.setVisible(tvExitLoadInfo, false)
            } else {
                ViewUtils.setImage(ivArrow, R.drawable.ic_collapse_arrow)
                ViewUtils.setVisible(tvExitLoadFee, true)
                ViewUtils.setVisible(tvExitLoadInfo, true)
            }
        }
        etAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}


            override fun afterTextChanged(s: Editable?) {
                // exitLoadApplicable is set by updateBalanceInfo; without an exit load the amount
                // is validated at once in onTextChanged.
                if (exitLoadApplicable) {
                    // Recalculate the exit load once typing pauses
                    val task = object : TimerTask() {
                        override fun run() {
                            // TimerTask runs on the Timer's background thread, so the work is
                            // posted to the main looper before it reads etAmount or calls the view
                            // model.
                            val mainHandler = Handler(Looper.getMainLooper())
                            mainHandler.post {
                                savingPlanViewModelGlobal.calculateExitLoad(
                                    savingPlanViewModelGlobal.getNeoSavingPlan()!!.id,
                                    etAmount.text.toString()
                                )
                            }
                        }
                    }
                    debounceTimer = Timer()
                    // Example: typing "5", "0", "0" quickly cancels the first two tasks, and only
                    // "500" is sent for calculation 600 ms after the last key.
                    debounceTimer?.schedule(task, 600)
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // While a recalculation is pending the button is disabled; the states event
                // re-enables it through updateWithdrawButton once the fee is known.
                if (exitLoadApplicable) {
                    // On the first edit no timer exists yet, so the button state is left as it
                    // was.
                    debounceTimer?.let {
                        it.cancel()
                        ViewUtils.setButtonEnabled(btnWithdrawNext, false)
                    }
                } else
                    updateWithdrawButton()
            }
        })
        tvCheckFundDetail.setOnClickListener {
            showNavDetailsSheet()
        }
        tvNormal.text = savingPlanViewModelGlobal.getNeoSavingPlan()?.normalRedMsg
        tvInstant.text = savingPlanViewModelGlobal.getNeoSavingPlan()?.instantRedMsg
        ViewUtils.observe(this, savingPlanViewModelGlobal.getStatesEvent()) {
            // Stores the recalculated fee and waiting days, then re-validates; this ends the
            // disabled period started in onTextChanged.
            it?.handle { r -> exitLoadFee = r.exitLoad.toDouble(); waitingDays = r.waitingDaysToAvoidFee; updateWithdrawButton() }
        }
        ViewUtils.observe(this, savingPlanViewModelGlobal.getToastEvent()) {
            it?.handle { message ->
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                // A toast event leaves the button disabled, while an error event below enables it
                // again so the user can retry.
                ViewUtils.setButtonEnabled(btnWithdrawNext, false)
            }
        }
        ViewUtils.observe(this, savingPlanViewModelGlobal.getLoadingEvent()) {
            it?.handle { loading ->
                if (loading == true)
                    showProgress()
                else
                    hideProgress()
            }
        }
        ViewUtils.observe(this, savingPlanViewModelGlobal.getWithdrawEvent()) {
            it?.handle {
                // Withdrawal success arrives only through this event, not from the withdraw call
                // itself.
                showWithdrawalSuccess()
            }
        }
        ViewUtils.observe(this, savingPlanViewModelGlobal.getErrorEvent()) {
            it?.handle { message ->
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                ViewUtils.setButtonEnabled(btnWithdrawNext, true)
            }
        }
        ViewUtils.observe(this, savingPlanViewModelGlobal.getStatusEvent()) {
            it?.handle {
                // A status event closes the whole hosting activity, not just this fragment.
                activity?.finish()
            }
        }
        btnWithdrawNext.setOnClickListener {
            val response = savingPlanViewModelGlobal.getNeoSavingPlan()
            if (response != null) {
                // Disabled at once to stop double taps; the dialog cancel callbacks and the error
                // event enable it again.
                ViewUtils.setButtonEnabled(btnWithdrawNext, false)
                eventTracker().trackEvent(
                    "Transfer money clicked",
                    JSONObject().apply {
                        put("Amount", etAmount.text.toString().toDouble())
                        put("Method", withdrawMethod)
                    }
                )
                val balance = savingPlanViewModelGlobal.getNeoSavingPlan()?.neoSavingPlanBalance!!
                eventLogger.logWithdrawClicked(response, etAmount.text.toString().toDouble())
                // Less than 1 would be left in the plan
                if (balance - etAmount.text.toString().toDouble() < 1) {
                    ConfirmationDialog.show(
                        "Disclaimer",
                        getString(R.string.your_remaining_balance),
                        {
                            showProgress()
                            // The field is overwritten first because withdraw below reads the
                            // amount from etAmount. The fee recalculation that the edit starts is
                            // cancelled: its answer would come after the withdrawal.
                            etAmount.setText(balance.toString())
                            debounceTimer?.cancel()
                            eventLogger.logWithdrawConfirmed()
                            savingPlanViewModelGlobal.withdraw(
                                response.id,
                                etAmount.text.toString(),
                                withdrawMethod,
                                exitLoadFee,
                                savingPlanViewModelGlobal.getBankAccountId(),
                                ""
                            )
                        },
                        {
                            ViewUtils.setButtonEnabled(btnWithdrawNext, true)
                        },
                        context,
                        "I understand",
                        "Cancel",
                        if (exitLoadFee > 0.0) ViewUtils.formatAmount(balance) else "",
                        ViewUtils.formatAmount(exitLoadFee),
                        ViewUtils.formatAmount(balance - exitLoadFee)
                    )
                } else if (exitLoadFee > 0.0) {
                    // Example: amount 5000 with fee 25 shows 5000, 25 and 4975 as the net payout.
                    ExitLoadDialog.show(
                        "Disclaimer",
                        "As you are closing the plan before $waitingDays days, exit load fee will be applicable as per the scheme rules.",
                        {
                            showProgress()
                            eventTracker().trackEvent("Transfer money approved", JSONObject())
                            eventLogger.logWithdrawConfirmed()
                            savingPlanViewModelGlobal.withdraw(
                                response.id,
                                etAmount.text.toString(),
                                withdrawMethod,
                                exitLoadFee,
                                savingPlanViewModelGlobal.getBankAccountId(),
                                ""
                            )
                        },
                        {
                            ViewUtils.setButtonEnabled(btnWithdrawNext, true)
                        },
                        "Proceed",
                        "Cancel",
                        context,
                        ViewUtils.formatAmount(etAmount.text.toString().toDouble()),
                        ViewUtils.formatAmount(exitLoadFee),
                        ViewUtils.formatAmount(etAmount.text.toString().toDouble() - exitLoadFee),
                        ""
                    )
                } else {
                    showProgress()
                    // With no exit load the fee is sent as 0.0 rather than the stored value.
                    savingPlanViewModelGlobal.withdraw(
                        response.id,
                        etAmount.text.toString(),
                        withdrawMethod,
                        0.0,
                        savingPlanViewModelGlobal.getBankAccountId(),
                        ""
                    )
                }
            }
        }
        // Bank details are fetched only when the view model has none cached; getBankAccountId is
        // read from them at withdrawal time.
        if (savingPlanViewModelGlobal.bankDetails == null) {
            savingPlanViewModelGlobal.fetchBankDetails()
        }
    }

    fun showProgress() {
        // Progress is routed through the view model's loading state; this fragment draws no
        // progress view of its own here.
        savingPlanViewModelGlobal.setLoading(true)
    }

    fun hideProgress() {
        savingPlanViewModelGlobal.setLoading(false)
    }

    /**
     * Shows current NAV, average NAV, units and current value in a bottom sheet; each is converted
     * with toString, so a missing plan shows the text "null".
     */
    fun showNavDetailsSheet() {
        context?.also {
            val dialog = layoutInflater.inflate(R.layout.bottom_sheet_mutual_funds_delete, null)
            val bottomSheet = BottomSheetDialog(it, R.style.DialogStyle)
            (dialog.findViewById<View>(R.id.textView78) as TextView).text =
                savingPlanViewModelGlobal.getNeoSavingPlan()?.currentNav.toString()
            (dialog.findViewById<View>(R.id.textView79) as TextView).text =
                savingPlanViewModelGlobal.getNeoSavingPlan()?.avgNav.toString()
            (dialog.findViewById<View>(R.id.textView80) as TextView).text =
                savingPlanViewModelGlobal.getNeoSavingPlan()?.balanceUnits.toString()
            (dialog.findViewById<View>(R.id.textView82) as TextView).text =
                savingPlanViewModelGlobal.getNeoSavingPlan()?.currentValue.toString()
            (dialog.findViewById<View>(R.id.ivCancel) as ImageView).setOnClickListener {
                bottomSheet.dismiss()
            }
            bottomSheet.setContentView(dialog)
            // design_bottom_sheet is the Material library's container id; forcing STATE_EXPANDED
            // opens the sheet fully instead of at its peek height.
            val frameLayout = bottomSheet.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            if (frameLayout != null) {
                BottomSheetBehavior.from(frameLayout).state = BottomSheetBehavior.STATE_EXPANDED
            }
            bottomSheet.show()
        }
    }

    /**
     * Set only by the states event; a value above zero selects the exit-load disclaimer on next.
     */
    var exitLoadFee: Double = 0.0
    var waitingDays: Int = 0

    fun updateBalanceInfo() {
        savingPlanViewModelGlobal.getNeoSavingPlan()?.also {
            // Both a positive percentage and a positive waiting period are needed; exit load 1.0
            // with 0 waiting days counts as no exit load.
            if (it.exitLoad > 0.0 && it.waitingDaysToAvoidFee > 0) {
                ViewUtils.setVisible(group4, true)
                tvExitLoadFee.text = "Exit load fee - ${it.exitLoad}%"
                tvExitLoadInfo.text = it.exitLoadInfo

                exitLoadApplicable = true
                ViewUtils.setVisible(tvError, true)
            } else {
                exitLoadApplicable = false
                ViewUtils.setVisible(tvError, false)
                ViewUtils.setVisible(group4, false)
            }
            tvTotalAvailable.text = ViewUtils.formatAmount(it.neoSavingPlanBalance)
            // An IMPS limit of exactly 0 shows "NA" in red; the colour is not set back when a
            // later update has a limit.
            tvInstantAvailable.text = if (savingPlanViewModelGlobal.getNeoSavingPlan()!!.impsLimit == 0.0) {
                tvInstantAvailable.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.negative_red
                    )
                )
                "NA"
            } else {
                ViewUtils.formatAmount(savingPlanViewModelGlobal.getNeoSavingPlan()!!.impsLimit)
            }
        }

    }

    /**
     * Decides whether amount edits are debounced for a fee recalculation or validated at once.
     */
    private var exitLoadApplicable = false


    /**
     * Starts as instant, matching the default method sent to withdraw.
     */
    private var withdrawMethod = "IMPS"


    fun updateWithdrawButton() {
        // The upper bound is impsLimit for instant and currentValue for regular; with neither
        // button checked the button and hint are left unchanged.
        val minRedeemAmt = savingPlanViewModelGlobal.getNeoSavingPlan()!!.schemeDetails!!.minRedeemAmt
        val impsLimit = savingPlanViewModelGlobal.getNeoSavingPlan()!!.impsLimit
        val maxAmount = savingPlanViewModelGlobal.getNeoSavingPlan()?.currentValue!!
        if (rbInstant.isChecked) {
            val amount = etAmount.text.toString()
            // Example with minimum 500 and limit 50000: "600" enables the button, while "", "abc"
            // and "60000" disable it.
            ViewUtils.setButtonEnabled(btnWithdrawNext, amount.toDoubleOrNull()?.let { it >= minRedeemAmt && it <= impsLimit } ?: false)
            etAmount.hint = "Amount should be between ₹$minRedeemAmt and ₹$impsLimit"

        } else if (rbRegular.isChecked) {
            val amount = etAmount.text.toString()
            ViewUtils.setButtonEnabled(btnWithdrawNext, amount.toDoubleOrNull()?.let { it >= minRedeemAmt && it <= maxAmount } ?: false)
            etAmount.hint = "Amount should be between ₹$minRedeemAmt and ₹$maxAmount"
        }
    }

    fun showWithdrawalSuccess() {
        eventTracker().trackEvent("Withdrawal success", JSONObject())
        // Asks the base activity to refresh its data once this screen is left.
        ViewUtils.baseActivity(this).setRefreshRequired(true)
        successLayout.findViewById<TextView>(R.id.tvStatusSuccessMessage).text = "Withdrawal initiated"
        successLayout.findViewById<TextView>(R.id.tvStatusSuccessDesc).text =
            "It will take up to 1-3 working days for the money to start reflecting in your account."
        // The working-days note is shown only for regular withdrawals.
        ViewUtils.setVisible(successLayout.findViewById<TextView>(R.id.tvStatusSuccessDesc), withdrawMethod == "normal")
        ViewUtils.setVisible(successLayout, true)
        // After a three-second countdown the back stack is popped to the plan details screen,
        // which itself stays.
        ViewUtils.startCountdown(this, 3) {
            navController.popBackStack(R.id.savingPlanDetailsFragment, false)
        }
        // Hiding the button keeps a second withdrawal from starting during the countdown.
        ViewUtils.setVisible(btnWithdrawNext, false)
    }

    override fun onDestroyView() {
        // Cancels any pending fee recalculation so its task does not touch a destroyed view.
        debounceTimer?.cancel()
        // The updates observer goes with the view, so the next view's resume observes again.
        updatesObserved = false
        super.onDestroyView()
    }
}
