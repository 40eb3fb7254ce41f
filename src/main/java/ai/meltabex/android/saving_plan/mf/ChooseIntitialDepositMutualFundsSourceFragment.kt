/*
 * Shows a list of payment sources for an initial mutual fund deposit and records the user's choice
 * in the activity-scoped SavingPlanViewModel. The list holds three fixed labels (add UPI id, net
 * banking, debit card) followed by saved sources from the view model. Tapping a row, or confirming
 * an id in the UPI bottom sheet, sets the payment mode, records the choice in selectedSource and
 * calls submitSavingPlan. That call raises isProcessing, which stays raised until the submission
 * observer handles a result. A successful UPI result opens the timer screen.
 */
package ai.meltabex.android.saving_plan.mf

import ai.meltabex.android.R
import ai.meltabex.android.saving_plan.create.AddFundsSourcesListAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import ai.meltabex.android.analytics.AnalyticsTracker
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.databinding.FragmentChooseInitialDepositMutualFundsSourceBinding
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.showToast
import ai.meltabex.android.data.network.Resource
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.android.synthetic.main.fragment_choose_initial_deposit_mutual_funds_source.*

class ChooseIntitialDepositMutualFundsSourceFragment :
    BaseFragment() {

    // Assigned in onViewCreated from the activity's provider, so other screens in the same
    // activity share it; the click handlers use it and need that assignment first.
    private lateinit var savingPlanViewModelGlobal: SavingPlanViewModel
    // No-op callback handed to the adapter, so its progress changes are ignored.
    private val onProgressChanged = { progress: Boolean -> }
    val args: ChooseIntitialDepositMutualFundsSourceFragmentArgs by navArgs()
    // Holds "I", "DC" or "UPI" for the last choice; the submission observer reads it to decide
    // whether to navigate.
    var selectedSource: String = ""
    // Lazy, so onSourceClicked, declared below, is already set when the adapter is first built in
    // onViewCreated.
    private val addFundsSourcesListAdapter: AddFundsSourcesListAdapter by lazy {
        AddFundsSourcesListAdapter().apply {
            onItemClicked = onSourceClicked
            onProgressChanged = this@ChooseIntitialDepositMutualFundsSourceFragment.onProgressChanged
        }
    }
    // Rows are matched by their displayed label text, not by an id.
    private val onSourceClicked = { _: View, _: Int, source: String ->

        if (!savingPlanViewModelGlobal.isFirstActionCompleted()) {
            (analytics() as AnalyticsTracker).logEvent("FIRST_ACTION_COMPLETED", "SP Completed")
        }

        if (!isProcessing) {
            when (source) {
                getString(R.string.net_banking_space) -> {
                    savingPlanViewModelGlobal.setPaymentMode("I", args.amount, "")
                    selectedSource = "I"
                    submitSavingPlan()
                }
                getString(R.string.debit_card) -> {
                    savingPlanViewModelGlobal.setPaymentMode("DC", args.amount, "")
                    selectedSource = "DC"
                    submitSavingPlan()
                }
                getString(R.string.add_a_upi_id) -> {
                    showAddUpiSheet()
                }
                else -> {
                    // Any label other than the three fixed ones is treated as a saved UPI id and
                    // passed as the third argument.
                    savingPlanViewModelGlobal.setPaymentMode("UPI", args.amount, source)
                    selectedSource = "UPI"
                    submitSavingPlan()
                }
            }
        }
    }

    // Blocks new choices from the list and the UPI sheet until a submission result arrives.
    private var isProcessing = false

    // Builds tracking fields from the goal state; any exception, including a null from the !!
    // lookups, is swallowed.
    fun submitSavingPlan() {
        isProcessing = true
        try {
            val tracker = savingPlanTracker()
            val frequency = savingPlanViewModelGlobal.selectedFrequency()?.value ?: ""
            val dsp_category = savingPlanViewModelGlobal.selectedCategory()?.id ?: ""
            // For example, category "Travel" gives "Saving for Travel", while "Other" uses the
            // user's own goal name.
            val dsp_goalName: String =
                if (savingPlanViewModelGlobal.selectedCategory()!!.name == "Other")
                    "Saving for ${savingPlanViewModelGlobal.goalDetails().goalName()}"
                else
                    "Saving for ${savingPlanViewModelGlobal.selectedCategory()!!.name}"
            val dsp_initialAmount =
                savingPlanViewModelGlobal.goalDetails().initialAmount().toString().toDouble()
            // Falls back to the selected subcategory's id when the goal details have no
            // subcategory.
            val dsp_subCategory = if (savingPlanViewModelGlobal.goalDetails().subCategory().isNullOrEmpty()) {
                savingPlanViewModelGlobal.selectedSubCategory()!!.id.toString()
            } else {
                savingPlanViewModelGlobal.goalDetails().subCategory() ?: ""
            }
            tracker.trackSavingPlan(
                frequency,
                dsp_category,
                dsp_goalName,
                dsp_initialAmount,
                dsp_subCategory,
                "",
                args.amount.toDouble()
            )
        } catch (e: Exception) {
        }
    }

    // Does nothing when the fragment has no context.
    fun showAddUpiSheet() {
        context?.let {
            val bottomSheetView = layoutInflater.inflate(R.layout.bottom_sheet_add_upi, null)
            val btnNext = bottomSheetView.findViewById<Button>(R.id.btnNext)
            val etVPA = bottomSheetView.findViewById<AppCompatEditText>(R.id.etVPA)
            val ivCancel = bottomSheetView.findViewById<ImageView>(R.id.ivCancel)
            val bottomSheetDialog = BottomSheetDialog(it, R.style.DialogStyle)
            btnNext.setOnClickListener {
                // Taps are ignored while an earlier submission is pending.
                if (isProcessing)
                    return@setOnClickListener

                val vpa: String = etVPA?.text?.toString() ?: ""
                // A blank or whitespace-only id shows an inline error and keeps the sheet open.
                if (etVPA.text?.isBlank() == true) {
                    etVPA.error = "Please add a valid UPI id"
                } else {
                    savingPlanViewModelGlobal.setPaymentMode("UPI", args.amount, vpa)
                    selectedSource = "UPI"
                    submitSavingPlan()
                    bottomSheetDialog.dismiss()
                }
            }
            ivCancel.setOnClickListener {
                bottomSheetDialog.dismiss()
            }
            bottomSheetDialog.setContentView(bottomSheetView)
            // Opens the sheet fully expanded instead of at its default peek height.
            bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                ?.let {
                    BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED
                }
            bottomSheetDialog.show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(
        R.layout.fragment_choose_initial_deposit_mutual_funds_source,
        container,
        false
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stored before the back listener and the submission observer use it.
        navController = findNavController()
        val binding = FragmentChooseInitialDepositMutualFundsSourceBinding.bind(view)
        ivBack.setOnClickListener {
            navController.navigateUp()
        }
        // Clears previous adapter state before it is attached again to the new view.
        addFundsSourcesListAdapter.reset()
        binding.rvSources.adapter = addFundsSourcesListAdapter
        binding.setFragment(this)

        //initalising view models
        savingPlanViewModelGlobal =
            ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)
        // Its result reaches the fundsSources observer below.
        savingPlanViewModelGlobal.loadFundsSources()
        // Every handled result clears isProcessing; only a non-null UPI result navigates, while
        // "I" and "DC" results just re-enable the list.
        observe(savingPlanViewModelGlobal.savingPlanSubmission()) { resource ->
            resource?.handle {
                isProcessing = false
                if (it.status == Resource.Status.ERROR) showToast(it.message.orEmpty())
                else if (selectedSource == "UPI" && it.data != null) navController.navigate(R.id.timerInitialDepositMutualFundsFragment)
            }
        }

        //recyclerview setup
        observe(savingPlanViewModelGlobal.fundsSources()) { resource ->
            resource?.handle {
                // Resources not flagged as saving sources leave the list unchanged.
                if (!it.isSavingSources)
                    return@handle
                val addFundsSources = listOf(
                    getString(R.string.add_a_upi_id),
                    getString(R.string.net_banking_space),
                    getString(R.string.debit_card)
                )
                // Fixed options come first; two saved UPI ids, for example, give five rows.
                val list = addFundsSources + it.addSavingSources
                addFundsSourcesListAdapter.submitList(list)
            }
        }
    }
}
