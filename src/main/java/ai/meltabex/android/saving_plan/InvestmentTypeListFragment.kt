/*
 * Shows the investment options for a saving plan and routes each choice either to the next step or
 * through an account-link prompt. State lives in a SavingPlanViewModel scoped to the host
 * activity: onResume hides the content and calls refresh(), and the five LiveData streams observed
 * in observeViewModel hand each event to a consumer built with this fragment. Item taps go through
 * itemClickHandler, which opens an amount-edit sheet, asks the view model to validate, navigates
 * on, or shows the link prompt. Answering yes starts BankAccountValidationActivity for result, and
 * a RESULT_OK result moves on with the stored investmentDetail. investmentDetail therefore has to
 * be set by an item tap before proceedWithInvestment or onActivityResult use it.
 */
package ai.meltabex.android.saving_plan

import ai.meltabex.android.R
import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.bank_account.BankAccountValidationActivity
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import ai.meltabex.android.base.BaseFragment
import shared.app.main.data.plan.InvestmentDetail
import shared.app.main.data.plan.InvestmentDetail as InvestmentItem
import ai.meltabex.android.data.model.InvestmentResponse
import com.neobank.app.savingplan.AmountTextWatcher
import com.neobank.app.savingplan.ErrorConsumer
import com.neobank.app.savingplan.HelpMeDecideDialog
import com.neobank.app.savingplan.InvestmentListConsumer
import com.neobank.app.savingplan.InvestmentTypeListFragmentArgs
import com.neobank.app.savingplan.NavigationConsumer
import com.neobank.app.savingplan.PlanStatusConsumer
import com.neobank.app.savingplan.ProceedClickListener
import com.neobank.app.savingplan.PromptDismissListener
import com.neobank.app.savingplan.SavingAction
import com.neobank.app.savingplan.ValidationConsumer
import com.neobank.app.savingplan.create.InvestmentAdapter
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.setVisible
import ai.meltabex.android.util.showKeyboard
import org.json.JSONObject

class InvestmentTypeListFragment : BaseFragment() {
    /**
     * Lazily read navigation arguments; finishOnBack decides whether back actions finish the whole
     * activity or only navigate up.
     */
    private val _args by navArgs<InvestmentTypeListFragmentArgs>()
    /**
     * Assigned in onCreate from the activity's provider, so every fragment of the same activity
     * that asks for SavingPlanViewModel gets this same instance.
     */
    private lateinit var savingPlanViewModel: SavingPlanViewModel
    private lateinit var listInvestmentResponse: List<InvestmentItem>
    /**
     * Set by item taps that are not the edit button; proceedWithInvestment reads it directly,
     * while onActivityResult first checks isInitialized.
     */
    lateinit var investmentDetail: InvestmentDetail
    private var investmentList: List<InvestmentResponse>? = null
    /**
     * While false, tapping an item that needsIciciLink also calls validateAmount(null); once true,
     * the tap only records the item.
     */
    var canProceed = false
    private var textOne = ""
    private var textTwo = ""
    private var textThree = ""

    /**
     * Picks one of four paths. A tap on tvEdit opens the amount sheet. An item with needsIciciLink
     * is recorded and validated. Otherwise an amount of at most 500000 is recorded, tracked and
     * then navigated or prompted. Any larger amount does nothing, e.g. 600000 on a plain item.
     */
    private val itemClickHandler: (view: View, position: Int, item: InvestmentDetail) -> Unit =
        { view: View, index: Int, item: InvestmentDetail ->
            if (view.id == R.id.tvEdit) {
                // Captured here and passed to ProceedClickListener, so the sheet acts on the edit
                // mode that held when it was opened.
                val needHelp = savingPlanViewModel.openInEditMode
                context?.let {
                    val view = layoutInflater.inflate(R.layout.bottom_sheet_edit_target_amount, null)
                    val salary: TextView = view.findViewById(R.id.tvSalary)
                    val etSalary = view.findViewById<EditText>(R.id.etSalary)
                    val btnProceed = view.findViewById<Button>(R.id.btnProceed)
                    val ivClose = view.findViewById<ImageView>(R.id.ivClose)
                    val bottomSheetDialog = BottomSheetDialog(it, R.style.DialogStyle)
                    // Tapping the amount label clears the field and focuses it for fresh input.
                    salary.setOnClickListener {
                        etSalary.text = null
                        etSalary.requestFocus()
                    }
                    ivClose.setOnClickListener {
                        bottomSheetDialog.dismiss()
                    }
                    // The watcher is added before setText below, so it also sees the prefilled
                    // amount and not only later typing.
                    etSalary.addTextChangedListener(
                        AmountTextWatcher(
                            salary,
                            btnProceed
                        )
                    )
                    // Prefills the sheet with the amount already held in the view model.
                    etSalary.setText(savingPlanViewModel.amountInput.amount.toString())
                    btnProceed.setOnClickListener(
                        ProceedClickListener(
                            etSalary,
                            bottomSheetDialog,
                            this,
                            item,
                            needHelp
                        )
                    )
                    etSalary.requestFocus()
                    etSalary.showKeyboard(true)
                    bottomSheetDialog.setContentView(view)

                    // design_bottom_sheet is the Material container inside the dialog; forcing
                    // STATE_EXPANDED opens the sheet at full height rather than its peek height.
                    val parentLayout =
                        bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                    if (parentLayout != null) {
                        val behaviour = BottomSheetBehavior.from(parentLayout)
                        behaviour.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                    bottomSheetDialog.show()
                }
            } else if (item.needsIciciLink) {
                // Remembered so a later proceed, either from a consumer or from onActivityResult,
                // knows which option was chosen.
                investmentDetail = item
                if (!canProceed)
                    savingPlanViewModel.validateAmount(null)
            } else if (savingPlanViewModel.amountInput.amount <= 500000) {
                investmentDetail = item
                val needHelp = savingPlanViewModel.openInEditMode
                if (needHelp) {
                    // The label uses categoryLabel when the category is named "Other", else the
                    // category name; the last value falls back to amountDetail's amount when
                    // amountInput.text is null or empty, e.g. text "" sends amountDetail.amount as
                    // a string.
                    analyticsTracker().trackInvestment(
                        "RD",
                        "MF",
                        item.investmentId,
                        savingPlanViewModel.selectedCategory()?.id
                            ?: "",
                        if (savingPlanViewModel.selectedCategory()!!.name == "Other") "Saving for ${savingPlanViewModel.amountInput.categoryLabel}" else "Saving for ${savingPlanViewModel.selectedCategory()!!.name}",
                        savingPlanViewModel.amountInput.amount.toString()
                            .toDouble(),
                        if (savingPlanViewModel.amountInput.text.isNullOrEmpty()) {
                            savingPlanViewModel.amountDetail!!.amount.toString()
                        } else savingPlanViewModel.amountInput.text ?: ""
                    )
                    // In edit mode the prompt is skipped and the flow goes straight to the next
                    // step.
                    navigator.navigate(SavingAction.proceed(investmentDetail))
                } else {
                    analyticsTracker().trackInvestment(
                        "RD",
                        "MF",
                        item.investmentId,
                        savingPlanViewModel.selectedCategory()?.id
                            ?: "",
                        if (savingPlanViewModel.selectedCategory()!!.name == "Other") "Saving for ${savingPlanViewModel.amountInput.categoryLabel}" else "Saving for ${savingPlanViewModel.selectedCategory()!!.name}",
                        savingPlanViewModel.amountInput.amount.toString()
                            .toDouble(),
                        if (savingPlanViewModel.amountInput.text.isNullOrEmpty()) {
                            savingPlanViewModel.amountDetail!!.amount.toString()
                        } else savingPlanViewModel.amountInput.text ?: ""
                    )
                    // Outside edit mode the user is asked about linking an account before going
                    // on.
                    showIciciLinkPrompt()
                }
            }
        }

    /**
     * Built lazily, on first use in onViewCreated, so the handler and the fragment's activity are
     * wired in when the list is attached.
     */
    private val investmentAdapter by lazy {
        InvestmentAdapter().apply {
            onItemClick = itemClickHandler
            activity = this@InvestmentTypeListFragment.activity
        }
    }

    /**
     * 6668 is the request code used by openBankAccountValidation; a cancelled or failed result, or
     * one arriving before any item was chosen, does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 6668 && resultCode == Activity.RESULT_OK && ::investmentDetail.isInitialized) {
            // trigger proceed
            navigator.navigate(SavingAction.proceed(investmentDetail))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Activity scope keeps the plan data alive across fragments of the same activity.
        savingPlanViewModel =
            ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)
        // The callback is bound to this fragment's lifecycle, so system back only finishes the
        // activity while this fragment is present.
        if (_args.finishOnBack) {
            requireActivity().onBackPressedDispatcher.addCallback(this) {
                requireActivity().supportFinishAfterTransition()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(
            R.layout.fragment_investment_type_list,
            container,
            false
        )

    override fun onResume() {
        super.onResume()

        // Every resume hides the list, tip and icon before refresh(); nothing in this class makes
        // them visible again.
        requireView().findViewById<RecyclerView>(R.id.rvInvestmentList).setVisible(false)
        requireView().findViewById<TextView>(R.id.tvTip).setVisible(false)
        requireView().findViewById<AppCompatImageView>(R.id.ivUpi).setVisible(false)
        savingPlanViewModel.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observers are registered before the adapter is set; each stream's events go to its own
        // consumer.
        observeViewModel()

        requireView().findViewById<RecyclerView>(R.id.rvInvestmentList).apply {
            adapter = investmentAdapter
        }
        // The tip opens an explainer sheet and logs the tap first.
        requireView().findViewById<TextView>(R.id.tvTip).setOnClickListener {
            eventTracker().trackEvent("MF & RD explainer tapped", JSONObject())
            context?.let {
                val view = layoutInflater.inflate(R.layout.bottom_sheet_investment_info, null)
                val ivCancel: ImageView = view.findViewById(R.id.ivCancel)
                val bottomSheetDialog = BottomSheetDialog(it, R.style.DialogStyle)
                ivCancel.setOnClickListener {
                    bottomSheetDialog.dismiss()
                }
                bottomSheetDialog.setContentView(view)
                val parentLayout =
                    bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                if (parentLayout != null) {
                    val behaviour = BottomSheetBehavior.from(parentLayout)
                    behaviour.state = BottomSheetBehavior.STATE_EXPANDED
                }
                bottomSheetDialog.show()
            }
        }
        // The back icon follows the same rule as the system back callback set in onCreate.
        requireView().findViewById<ImageView>(R.id.ivBack)
            .setOnClickListener {
                if(_args.finishOnBack)
                    requireActivity().supportFinishAfterTransition()
                else
                    navigator.navigateUp()
            }
        // Both help controls log the same event and open the same dialog.
        requireView().findViewById<TextView>(R.id.tvHelp)
            .setOnClickListener {
                eventTracker().trackEvent("Help me Decide", JSONObject())
                HelpMeDecideDialog.show(parentFragmentManager)
            }
        requireView().findViewById<ImageView>(R.id.ivHelp)
            .setOnClickListener {
                eventTracker().trackEvent("Help me Decide", JSONObject())
                HelpMeDecideDialog.show(parentFragmentManager)
            }
        // Stores the controller in the inherited navController property.
        val navController = findNavController()
        this.navController = navController
    }

    /**
     * Delegates straight to the shared view model.
     */
    fun resetSavingPlan() {
        savingPlanViewModel.resetPlan()
    }

    /**
     * Delegates straight to the shared view model.
     */
    fun refreshSavingPlan() {
        savingPlanViewModel.refreshPlan()
    }

    /**
     * Reads investmentDetail, so it must come after an item tap has set it; edit mode navigates
     * on, otherwise the link prompt is shown.
     */
    fun proceedWithInvestment() {
        if (savingPlanViewModel.openInEditMode) {
            navigator.navigate(SavingAction.proceed(investmentDetail))
        } else {
            showIciciLinkPrompt()
        }
    }

    /**
     * The request code must match the one checked in onActivityResult, or the result is ignored.
     */
    fun openBankAccountValidation() {
        startActivityForResult(
            Intent(
                context,
                BankAccountValidationActivity::class.java
            ), 6668
        )
    }

    /**
     * Null events are skipped; every consumer receives this fragment so it can call back into it.
     */
    private fun observeViewModel() {
        observe(savingPlanViewModel.investmentListLiveData) { event ->
            event?.handle(InvestmentListConsumer(this))
        }
        observe(savingPlanViewModel.planStatusLiveData) { event ->
            event?.handle(PlanStatusConsumer(this))
        }
        observe(savingPlanViewModel.validationLiveData) { event ->
            event?.handle(ValidationConsumer(this))
        }
        observe(savingPlanViewModel.navigationLiveData) { event ->
            event?.handle(NavigationConsumer(this))
        }
        observe(savingPlanViewModel.errorLiveData) { event ->
            event?.handle(ErrorConsumer(this))
        }
    }

    /**
     * The yes button answers with index 0, no with index 1; the close icon only dismisses, with no
     * tracking and no follow-up.
     */
    fun showIciciLinkPrompt() {
        context?.let {
            val view = layoutInflater.inflate(R.layout.icici_link_prompt_bottom_sheet, null)
            val yes: Button = view.findViewById(R.id.btnYes)
            val no: Button = view.findViewById(R.id.btnNo)
            val ivCancel: ImageView = view.findViewById(R.id.ivCloseBs)
            val bottomSheetDialog = BottomSheetDialog(it, R.style.DialogStyle)

            yes.setOnClickListener(
                IciciLinkClickListener(
                    0,
                    bottomSheetDialog,
                    this
                )
            )
            no.setOnClickListener(
                IciciLinkClickListener(
                    1,
                    bottomSheetDialog,
                    this
                )
            )
            ivCancel.setOnClickListener{
                bottomSheetDialog.dismiss()
            }
            bottomSheetDialog.setContentView(view)

            val parentLayout = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            if (parentLayout != null) {
                val behaviour = BottomSheetBehavior.from(parentLayout)
                behaviour.state = BottomSheetBehavior.STATE_EXPANDED
            }
            bottomSheetDialog.show()
        }
    }

    /**
     * Shown after a "no" answer; its close icon dismisses through PromptDismissListener.
     */
    private fun showIciciNoPrompt() {
        context?.let {
            val view = layoutInflater.inflate(R.layout.icici_prompt_no_bottom_sheet, null)
            val ivCancel: ImageView = view.findViewById(R.id.ivCancel)
            val bottomSheetDialog = BottomSheetDialog(it, R.style.DialogStyle)
            ivCancel.setOnClickListener(
                PromptDismissListener(
                    bottomSheetDialog
                )
            )
            bottomSheetDialog.setContentView(view)

            val parentLayout = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            if (parentLayout != null) {
                val behaviour = BottomSheetBehavior.from(parentLayout)
                behaviour.state = BottomSheetBehavior.STATE_EXPANDED
            }
            bottomSheetDialog.show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    // index 0 answers "yes", index 1 answers "no" to the ICICI account prompt
    class IciciLinkClickListener(
        private val index: Int,
        private val dialog: BottomSheetDialog,
        private val fragment: InvestmentTypeListFragment
    ) : View.OnClickListener {
        /**
         * Each branch acts first, then dismisses the sheet, then logs the answer, true for index 0
         * and false for index 1.
         */
        override fun onClick(v: View?) {
            when (index) {
                0 -> {
                    // The validation result returns to this fragment's onActivityResult under
                    // request code 6668.
                    fragment.openBankAccountValidation()
                    dialog.dismiss()
                    (fragment.activity?.application as MeltabexNeobankApplication).tracker.trackEvent(
                        "ICICI user - Y/N", JSONObject().apply {
                            put("ICICI user",true)
                        }
                    )
                }
                1 -> {
                    // Opens the follow-up sheet before this prompt is dismissed.
                    fragment.showIciciNoPrompt()
                    dialog.dismiss()
                    (fragment.activity?.application as MeltabexNeobankApplication).tracker.trackEvent(
                        "ICICI user - Y/N", JSONObject().apply {
                            put("ICICI user",false)
                        }
                    )
                }
                else -> throw NullPointerException()
            }
        }

    }
}
