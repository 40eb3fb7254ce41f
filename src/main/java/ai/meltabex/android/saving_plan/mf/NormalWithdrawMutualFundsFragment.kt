/*
 * Lets the user withdraw money from a mutual fund saving plan, using a SavingPlanViewModel shared
 * across the activity as the source of the current plan and the sink for every request. The typed
 * amount is either checked locally against the scheme minimum and the plan balance, or, when the
 * plan carries an exit load, sent to the view model for an exit-load check 600 ms after the last
 * edit. Results come back through view-model streams subscribed in onViewCreated, each passed to
 * its own observer object built around this fragment. Tapping Next runs TransferClickListener,
 * which picks a full-balance disclaimer, an exit-load disclaimer or a direct withdraw, and
 * showWithdrawSuccess ends the flow by returning to the plan details screen.
 */
package ai.meltabex.android.saving_plan.mf

import ai.meltabex.android.R
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProviders
import app.main.core.base.BaseFragment
import app.main.core.feature.SavingPlanScreen
import app.main.core.feature.SavingPlanViewModel
import app.main.core.feature.dialog.ConfirmDialog
import app.main.core.feature.dialog.ExitLoadDialog
import app.main.core.feature.withdraw.ExitLoadChargeObserver
import app.main.core.feature.withdraw.ExitLoadCheckObserver
import app.main.core.feature.withdraw.ExitLoadFeeObserver
import app.main.core.feature.withdraw.InstantAmountObserver
import app.main.core.feature.withdraw.SavingPlanRefreshObserver
import app.main.core.feature.withdraw.WithdrawResultObserver
import app.main.core.feature.withdraw.WithdrawStatusObserver
import app.main.core.util.enableIf
import app.main.core.util.hostActivity
import app.main.core.util.localizeMoneyToString
import app.main.core.util.observe
import app.main.core.util.setIcon
import app.main.core.util.showIf
import app.main.core.util.startCountdown
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.Timer
import java.util.TimerTask
import org.json.JSONObject

class NormalWithdrawMutualFundsFragment : BaseFragment(), SavingPlanScreen {
    /**
     * Never reset in onDestroyView, so the first resume of a recreated view also refreshes the
     * plan.
     */
    private var firstResumeDone = false // re-initiate the page when user goes back to it
    /**
     * Guards against subscribing the refresh observer more than once per view; onDestroyView
     * clears it so the next view subscribes again.
     */
    private var refreshObserved = false
    private var amountFocused = false
    private var exitLoadExpanded = false
    private var exitLoadFeeApplicable = false
    /**
     * Pending exit-load check; a new Timer is made after each edit and the previous one is
     * cancelled on the next keystroke, so only the last edit's check runs.
     */
    var amountTimer: Timer? = null
    /**
     * Public, so code outside this class can set it; here it is only read, to choose the exit-load
     * dialog and to pass the fee to withdraw.
     */
    var exitLoadAmount = 0.0
    /**
     * Shown in the exit-load disclaimer as the number of days before which the fee applies.
     */
    var exitLoadDays = 0
    /**
     * Sent as the method argument of every withdraw call made from this screen.
     */
    private var withdrawMethod = "normal"
    private var amountInputText = ""
    private var formattedAmountText = ""

    /**
     * Taken from the activity's ViewModel store, so it holds the same plan and loading flag as the
     * other saving-plan screens.
     */
    private lateinit var savingPlanViewModelGlobal: SavingPlanViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Applies to the whole activity window, not just this fragment: the window pans so the
        // focused amount field stays visible above the keyboard instead of being resized.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        return inflater.inflate(R.layout.fragment_mutual_funds_normal_withdraw, container, false)
    }

    /**
     * The first resume is skipped because onViewCreated has just read the plan; each later resume,
     * such as returning from another screen, asks the view model to refresh the plan by id.
     */
    override fun onResume() {
        super.onResume()
        if (!firstResumeDone) {
            firstResumeDone = true
        } else {
            val savingPlan = savingPlanViewModelGlobal.currentSavingPlan()
            val savingPlanId = savingPlan?.id ?: ""
            savingPlanViewModelGlobal.refreshSavingPlan(savingPlanId)
            if (!refreshObserved) {
                refreshObserved = true
                observe(savingPlanViewModelGlobal.savingPlanResult(), SavingPlanRefreshObserver(this))
            }
        }
    }

    override fun onDestroyView() {
        // Stops a pending exit-load check so it cannot post work that calls requireView after the
        // view is gone.
        amountTimer?.cancel()
        refreshObserved = false
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset here so the first focus of each new view hides group6 again.
        amountFocused = false
        savingPlanViewModelGlobal = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)
        // Disabled until validateAmount or the exit-load flow decides the amount can be sent.
        requireView().findViewById<Button>(R.id.btnWithdrawNext).enableIf(false)

        // Header

        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            // Back navigation is ignored while a request is in flight, as marked by showProgress.
            if (!savingPlanViewModelGlobal.isLoading()) {
                navController().f()
            }
        }
        requireView().findViewById<TextView>(R.id.tvTitle).text = "WITHDRAW MONEY"

        // Toggle exit load fee UI

        requireView().findViewById<ImageView>(R.id.ivArrow).setOnClickListener {
            // Each tap flips the flag; a true flag hides the fee and info texts and shows the
            // expand arrow, a false flag shows both texts with the collapse arrow.
            exitLoadExpanded = !exitLoadExpanded
            if (exitLoadExpanded) {
                requireView().findViewById<ImageView>(R.id.ivArrow).setIcon(R.drawable.ic_expand_arrow)
                requireView().findViewById<TextView>(R.id.tvExitLoadFee).showIf(false)
                requireView().findViewById<TextView>(R.id.tvExitLoadInfo).showIf(false)
            } else {
                requireView().findViewById<ImageView>(R.id.ivArrow).setIcon(R.drawable.ic_collapse_arrow)
                requireView().findViewById<TextView>(R.id.tvExitLoadFee).showIf(true)
                requireView().findViewById<TextView>(R.id.tvExitLoadInfo).showIf(true)
            }
        }

        requireView().findViewById<EditText>(R.id.etAmount).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Hides group6 only on the first focus of this view; later focus changes leave it
                // as it is.
                if (!amountFocused) {
                    amountFocused = true
                    requireView().findViewById<Group>(R.id.group6).showIf(false)
                }
            }
        }

        requireView().findViewById<EditText>(R.id.etAmount).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The check goes through a Timer thread, so it is posted back to the main looper
                // before touching views or the view model.
                if (exitLoadFeeApplicable) {
                    amountTimer = Timer()
                    amountTimer?.schedule(object : TimerTask() {
                        override fun run() {
                            Handler(Looper.getMainLooper()).post {
                                savingPlanViewModelGlobal.checkExitLoad(savingPlanViewModelGlobal.currentSavingPlan()!!.id,
                                    requireView().findViewById<EditText>(R.id.etAmount)
                                        .text.toString()
                                )
                            }
                        }
                    }, 600)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {}

            // TextWatcher calls this before afterTextChanged, so the cancel here hits the timer
            // from the previous edit before a new one is scheduled.
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

                // With an exit load the button stays disabled until the delayed check has run;
                // without one the amount is validated on every keystroke.
                if (exitLoadFeeApplicable) {
                    if (amountTimer != null) {
                        amountTimer?.cancel()
                        requireView().findViewById<Button>(R.id.btnWithdrawNext).enableIf(false)
                    }
                } else {
                    validateAmount()
                }
            }
        })

        requireView().findViewById<TextView>(R.id.tvCheckFundDetail).setOnClickListener {
            showNavDetailsSheet()
        }

        // Sets the initial button state and the hint from the current plan before any typing.
        validateAmount()

        // Each stream hands a consumable resource to an observer wrapping this fragment, so
        // results are delivered to the screen through those observers.
        observe(savingPlanViewModelGlobal.exitLoadCheckResult()) { resource ->
            resource?.consume(ExitLoadCheckObserver(this))
        }

        observe(savingPlanViewModelGlobal.exitLoadChargeResult()) { resource ->
            resource?.consume(ExitLoadChargeObserver(this))
        }

        observe(savingPlanViewModelGlobal.withdrawResult()) { result ->
            result?.consume(WithdrawResultObserver(this))
        }

        observe(savingPlanViewModelGlobal.withdrawStatusResult()) { result ->
            result?.consume(WithdrawStatusObserver(this))
        }

        observe(savingPlanViewModelGlobal.instantAmountResult()) { result ->
            result?.consume(InstantAmountObserver(this))
        }

        observe(savingPlanViewModelGlobal.exitLoadFeeResult()) { result ->
            result?.consume(ExitLoadFeeObserver(this))
        }

        requireView().findViewById<Button>(R.id.btnWithdrawNext).setOnClickListener(
            TransferClickListener(
                this
            )
        )

        // The withdraw config is fetched only when the view model has none cached.
        if (savingPlanViewModelGlobal.withdrawConfig() == null) savingPlanViewModelGlobal.fetchWithdrawConfig()
        // Must run after the text watcher is attached because it sets exitLoadFeeApplicable, which
        // decides how the watcher treats edits.
        updateBalanceViews()
    }

    /**
     * A nested, not inner, class, so it reaches the fragment's private view model and tracker
     * through the companion helpers.
     */
    class TransferClickListener(val fragment: NormalWithdrawMutualFundsFragment): View.OnClickListener {

        /**
         * Index 0 is the Proceed action of the exit-load dialog and sends the withdraw with the
         * checked fee; index 1 is Cancel and re-enables Next; any other index does nothing.
         */
        class TransferApprovalAction(
            private val index: Int,
            private val listener: TransferClickListener
        ) : () -> Unit {
            override fun invoke() {
                when (index) {
                    0 -> {
                        // Progress is set and the button disabled before the request so the user
                        // cannot send the withdraw twice.
                        listener.fragment.showProgress()
                        listener.fragment.requireView().findViewById<Button>(R.id.btnWithdrawNext).enableIf(false)
                        listener.fragment.tracker().logEvent(
                            "Transfer money approved",
                            JSONObject()
                        )
                        listener.fragment.withdrawLogger().logApproval()
                        getViewModel(listener.fragment).withdraw(
                            getViewModel(listener.fragment).currentSavingPlan()!!.id,
                            listener.fragment.requireView()
                                .findViewById<EditText>(R.id.etAmount).text.toString(),
                            listener.fragment.withdrawMethod,
                            listener.fragment.exitLoadAmount,
                            getViewModel(listener.fragment).navDetails(),
                            ""
                        )
                    }
                    1 -> {
                        listener.fragment.requireView().findViewById<Button>(R.id.btnWithdrawNext).enableIf(true)
                    }
                }
            }
        }

        /**
         * Confirm action of the full-balance disclaimer; amount is the plan balance, not the typed
         * value.
         */
        private class TransferConfirmAction(
            private val response: NeoSavingPlanResponse,
            val listener: TransferClickListener,
            private val amount: Double
        ) : () -> Unit {
            override fun invoke() {
                listener.fragment.showProgress()
                // The field is overwritten with the full balance, so the withdraw sends the whole
                // balance with the exit load worked out for the typed amount.
                listener.fragment.requireView().findViewById<EditText>(R.id.etAmount)
                    .setText(amount.toString())
                listener.fragment.withdrawLogger().logApproval()
                getViewModel(listener.fragment).withdraw(
                    response.id,
                    listener.fragment.requireView().findViewById<EditText>(R.id.etAmount).text.toString(),
                    listener.fragment.withdrawMethod,
                    listener.fragment.exitLoadAmount,
                    getViewModel(listener.fragment).navDetails(),
                    ""
                )

            }
        }

        /**
         * Cancel of the full-balance disclaimer only re-enables Next, leaving the typed amount as
         * it was.
         */
        private class CancelTransferAction(
            val listener: TransferClickListener,
            amount: Double
        ) : () -> Unit {
            override fun invoke() {
                listener.fragment.requireView().findViewById<Button>(R.id.btnWithdrawNext).enableIf(true)
            }
        }

        /**
         * Three outcomes: less than 1 left after the withdrawal shows the full-balance disclaimer,
         * otherwise a positive exit load shows the fee disclaimer, otherwise the withdraw is sent
         * at once with a fee of 0.0.
         */
        override fun onClick(view: View?) {

            // Show confirm dialog box as per the balance and amount withdrawal
            val balance = getViewModel(fragment).currentSavingPlan()?.neoSavingPlanBalance!!
            getViewModel(fragment).currentSavingPlan()?.let {
                fragment.withdrawLogger().logTransfer(
                    it,
                    fragment.requireView().findViewById<EditText>(R.id.etAmount).text.toString().toDouble()
                )
                getTracker(fragment).logEvent(
                    "Transfer money clicked",
                    JSONObject().put("Amount", fragment.requireView().findViewById<EditText>(R.id.etAmount).text.toString().toDouble()).put("Method", "normal")
                )
            }

            // For example, balance 1000.50 and typed 1000 leave 0.50, which is under 1, so the
            // whole balance is offered instead of leaving a remainder.
            if (balance - fragment.requireView().findViewById<EditText>(R.id.etAmount).text.toString().toDouble() < 1) {
                val response = getViewModel(fragment).currentSavingPlan() ?: return
                ConfirmDialog.show(
                    "Disclaimer",
                    (fragment.getString(R.string.your_remaining_balance)),
                    TransferConfirmAction(
                        response,
                        this,
                        balance
                    ),
                    CancelTransferAction(this, balance),
                    "I understand",
                    "Cancel",
                    fragment.context
                )

                // Returning here keeps the exit-load dialog from also opening; the full-balance
                // confirm still sends exitLoadAmount with its withdraw.
                return
            }

            // The dialog receives the typed amount, the fee and their difference; typed 500 with a
            // fee of 5 shows 500, 5 and 495.
            if (fragment.exitLoadAmount > 0.0) {
                val msg = "As you are closing the plan before " +
                        "${fragment.exitLoadDays} days, " +
                        "exit load fee will be applicable as per the scheme rules."
                ExitLoadDialog.show(
                    "Disclaimer",
                    msg,
                    TransferApprovalAction(0, this),
                    TransferApprovalAction(1, this),
                    "Proceed",
                    "Cancel",
                    fragment.context,
                    fragment.requireView()
                        .findViewById<EditText>(R.id.etAmount).text.toString().toDouble().localizeMoneyToString(),
                    fragment.exitLoadAmount.localizeMoneyToString(),
                    (fragment.requireView()
                        .findViewById<EditText>(R.id.etAmount).text.toString().toDouble() - fragment.exitLoadAmount).localizeMoneyToString(),
                    ""
                )
            } else {
                fragment.showProgress()

                getViewModel(fragment).currentSavingPlan()?.let {
                    fragment.requireView().findViewById<Button>(R.id.btnWithdrawNext).enableIf(false)

                    getViewModel(fragment).withdraw(
                        it.id,
                        fragment.requireView()
                            .findViewById<EditText>(R.id.etAmount).text.toString(),
                        fragment.withdrawMethod,
                        0.0,
                        getViewModel(fragment).navDetails(),
                        ""
                    )
                }
            }
        }
    }

    /**
     * Closes the NAV details bottom sheet from its cancel icon.
     */
    private class DismissClickListener(private val dialog: BottomSheetDialog) : View.OnClickListener {
        override fun onClick(view: View?) {
            dialog.dismiss()
        }
    }

    /**
     * The loading flag lives in the shared view model, which is what the back button checks.
     */
    fun showProgress() {
        savingPlanViewModelGlobal.setLoading(true)
    }

    fun hideProgress() {
        savingPlanViewModelGlobal.setLoading(false)
    }

    fun showNavDetailsSheet() {
        // Without an attached context no sheet can be built, so nothing is shown.
        val context = context ?: return
        val layoutInflater = layoutInflater
        val view = layoutInflater.inflate(R.layout.bottom_sheet_mutual_funds_delete, null)
        val dialog = BottomSheetDialog(context, R.style.DialogStyle)

        // Set retrieved fields
        val currentNav = view.findViewById<TextView>(R.id.textView78)
        currentNav.text = savingPlanViewModelGlobal.currentSavingPlan()?.currentNav.toString()
        val avgCost = view.findViewById<TextView>(R.id.textView79)
        avgCost.text = savingPlanViewModelGlobal.currentSavingPlan()?.avgNav.toString()
        val curUnits = view.findViewById<TextView>(R.id.textView80)
        curUnits.text = savingPlanViewModelGlobal.currentSavingPlan()?.balanceUnits.toString()
        val curValue = view.findViewById<TextView>(R.id.textView82)
        curValue.text = savingPlanViewModelGlobal.currentSavingPlan()?.currentValue.toString()
        val dismissButton = view.findViewById<ImageView>(R.id.ivCancel)
        dismissButton.setOnClickListener(DismissClickListener(dialog))

        dialog.setContentView(view)

        val bottomSheetItem: FrameLayout? = dialog.findViewById(R.id.design_bottom_sheet)
        // Forces the sheet fully open instead of the default peek height; design_bottom_sheet is
        // the Material container that wraps the content view.
        bottomSheetItem?.let { BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED }

        dialog.show()
    }

    /**
     * Without a current plan it returns early and leaves the views as laid out.
     */
    fun updateBalanceViews() {
        val savingPlan = savingPlanViewModelGlobal.currentSavingPlan() ?: return

        // The fee counts only when both the rate and the waiting period are positive; exitLoad 1.0
        // with 365 days shows "Exit load fee - 1.0%" and switches the text watcher to the delayed
        // server check.
        if (savingPlan.exitLoad > 0.0 && savingPlan.waitingDaysToAvoidFee > 0) {
            requireView().findViewById<Group>(R.id.group5).showIf(true)
            requireView().findViewById<TextView>(R.id.tvExitLoadFee).text =
                "Exit load fee - ${savingPlan.exitLoad}%"
            requireView().findViewById<TextView>(R.id.tvExitLoadInfo).text = savingPlan.exitLoadInfo
            exitLoadFeeApplicable = true
            requireView().findViewById<TextView>(R.id.tvError).showIf(true)
        } else {
            requireView().findViewById<Group>(R.id.group5).showIf(false)
            exitLoadFeeApplicable = false
            requireView().findViewById<TextView>(R.id.tvError).showIf(false)
        }

        requireView().findViewById<TextView>(R.id.tvTotalAvailable).text = savingPlan.neoSavingPlanBalance.localizeMoneyToString()
        // Instant withdrawal is not offered here, so its amount is shown as NA.
        requireView().findViewById<TextView>(R.id.tvInstantAvailable).text = "NA"
    }

    /**
     * Enables Next only for text that parses as a number between the scheme minimum and the plan
     * balance inclusive; with a minimum of 500 and a balance of 2000, "499", "2000.01" and "abc"
     * disable it while "500" and "2000" enable it.
     */
    fun validateAmount() {
        val minimumAmount = savingPlanViewModelGlobal.currentSavingPlan()!!.schemeDetails!!.minRedeemAmt
        val maximumAmount = savingPlanViewModelGlobal.currentSavingPlan()?.neoSavingPlanBalance!!
        requireView().findViewById<Button>(R.id.btnWithdrawNext).enableIf(
            requireView().findViewById<EditText>(R.id.etAmount).length() > 0 &&
                    requireView().findViewById<EditText>(R.id.etAmount).text.toString().toDoubleOrNull() != null &&
                    requireView().findViewById<EditText>(R.id.etAmount).text.toString().toDouble() >= minimumAmount &&
                    requireView().findViewById<EditText>(R.id.etAmount).text.toString().toDouble() <= maximumAmount
        )

        // The hint repeats the same bounds in rupees so the user sees the allowed range before
        // typing.
        requireView().findViewById<EditText>(R.id.etAmount).hint = "Amount should be between \u20b9$minimumAmount and \u20b9$maximumAmount"
    }

    fun showWithdrawSuccess() {
        tracker().logEvent(
            "Withdrawal success",
            JSONObject()
        )
        // Tells the host activity to reload data once the user is back on earlier screens.
        hostActivity().setNeedsRefresh(true)
        requireView().findViewById<FrameLayout>(R.id.successLayout)
            .findViewById<TextView>(R.id.tvStatusSuccessMessage).text = "Withdrawal initiated"
        requireView().findViewById<FrameLayout>(R.id.successLayout)
            .findViewById<TextView>(R.id.tvStatusSuccessDesc).text =
            "It will take up to 1-3 working days for the money to start reflecting in your account."
        requireView().findViewById<FrameLayout>(R.id.successLayout)
            .findViewById<TextView>(R.id.tvStatusSuccessDesc).showIf(true)
        requireView().findViewById<FrameLayout>(R.id.successLayout).showIf(true)

        // Return to the plan details after a 3 second countdown
        startCountdown(3) {
            navController().popBackStack(R.id.savingPlanDetailsFragment, false)
        }
        // Hiding Next stops a second withdraw during the countdown.
        requireView().findViewById<Button>(R.id.btnWithdrawNext).showIf(false)
    }

    /**
     * Gives the nested click classes access to the fragment's private view model and its tracker.
     */
    private companion object {
        fun getViewModel(
            fragment: NormalWithdrawMutualFundsFragment
        ) = fragment.savingPlanViewModelGlobal

        fun getTracker(
            fragment: NormalWithdrawMutualFundsFragment
        ) = fragment.tracker()
    }

}
