/*
 * Payment screen that lists UPI ids for setting up auto-save on a saving plan. onViewCreated shows
 * the amount and plan name, seeds the adapter with the passed-in default UPI and asks the
 * activity-scoped SavingPlanViewModel for saved UPIs and, if only an id was given, the plan.
 * Tapping a UPI sends one setupAutoSave request, and isSubmitting blocks further taps until
 * autoSaveEvents delivers a result. That result navigates to a timer screen or a done screen. Back
 * presses and the back arrow share navigateBack.
 */
package ai.meltabex.android.saving_plan.mf

import ai.meltabex.android.R
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import app.core.common.saving.UpiListAdapter
import app.core.common.saving.mf.UpiClickWrapper
import app.core.common.saving.mf.UpiListNavArgs
import app.core.common.saving.mf.UpiTextWatcher
import ai.meltabex.android.util.clearValue
import ai.meltabex.android.util.formatAmount
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.setViewEnabled
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class AutoSaveUpiListFragment : BaseFragment() {

    private val navArgs: UpiListNavArgs by navArgs()
    private var upiAdapter: UpiListAdapter? = null
    /**
     * The first plan from planEvents, used for analytics only when the view model has no selected
     * plan.
     */
    private var fallbackPlan: NeoSavingPlanResponse? = null
    /**
     * Set true after a setup request and back to false when any auto-save result arrives, so
     * repeated taps in between send nothing more.
     */
    private var isSubmitting = false
    private lateinit var savingPlanViewModel: SavingPlanViewModel
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savingPlanViewModel =
            ViewModelProviders.of(this.requireActivity()).get(SavingPlanViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_auto_save_upi_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        navController = findNavController()
        isSubmitting = false
        // The amount goes through its string form, so text like "500" parses to 500, while text
        // such as "500.0" would throw NumberFormatException.
        requireView().findViewById<TextView>(R.id.tvAmount).text = formatAmount(navArgs.amount.toString().toInt())
        requireView().findViewById<TextView>(R.id.tvTitle).text = "PAYMENT"
        upiAdapter = UpiListAdapter().also {
            // Any default UPI from the arguments is added before the saved UPIs arrive through the
            // savedUpis observer.
            navArgs.defaultUpi?.let { upi -> it.addUpi(upi) }
            it.onItemClick = { _, _, item ->
                if (isSubmitting.not()) {
                    analyticsTracker().logPlanEvent(
                        "MF - auto save add money UPI select",
                        savingPlanViewModel.selectedPlan() ?: fallbackPlan
                    )
                    // A null planId or autoSaveType is sent as an empty string.
                    savingPlanViewModel.setupAutoSave(
                        navArgs.planId ?: "",
                        "UPI",
                        navArgs.autoSaveType ?: "",
                        item, navArgs.startDate
                    )
                    isSubmitting = true
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvUpi).adapter = upiAdapter
        requireView().findViewById<TextView>(R.id.tvAdd).setOnClickListener {
            // Without an attached context the tap does nothing.
            context?.let { context ->
                val bottomSheetView =
                    layoutInflater.inflate(R.layout.bottom_sheet_add_upi_auto_save, null)
                val addButton = bottomSheetView.findViewById<Button>(R.id.btnAdd)
                val editText = bottomSheetView.findViewById<EditText>(R.id.etUpi)
                val bottomSheetDialog = BottomSheetDialog(context, R.style.DialogStyle).apply {
                    // The Add button starts disabled, and the UpiTextWatcher attached below is
                    // handed this button.
                    addButton.setViewEnabled(false)
                    addButton.setOnClickListener(
                        UpiClickWrapper(
                            editText,
                            this,
                            this@AutoSaveUpiListFragment
                        )
                    )
                    editText.addTextChangedListener(UpiTextWatcher(addButton))
                    setContentView(bottomSheetView)
                    // design_bottom_sheet is the Material dialog's sheet container, looked up
                    // after setContentView so it exists. Expanding it shows the whole form instead
                    // of the peek height.
                    val bottomSheet = findViewById<FrameLayout>(R.id.design_bottom_sheet)
                    bottomSheet?.run { BottomSheetBehavior.from(this).state = BottomSheetBehavior.STATE_EXPANDED }
                }
                bottomSheetDialog.show()
            }
        }
        requireView().findViewById<TextView>(R.id.tvPlanName)
            .apply { text = navArgs.planName }
        // Load the plan when only its id was passed in
        navArgs.planId?.takeIf {
            navArgs.planName.isNullOrBlank()
        }?.let {
            savingPlanViewModel.fetchPlan(it)
        }
        // Cleared before observeViewModel subscribes, so the observer does not start from a result
        // left by an earlier setup.
        savingPlanViewModel.autoSaveEvents().clearValue()
        savingPlanViewModel.fetchSavedUpis()
        observeViewModel()
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            navigateBack(this)
        }
        // Registered with this fragment as lifecycle owner, so the system back button follows the
        // same path as the back arrow.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() { navigateBack(this@AutoSaveUpiListFragment) }
        })
    }

    private fun navigateBack(autoSaveUpiListFragment: AutoSaveUpiListFragment) {
        // A standalone launch has no screen to go back to within the graph, so the activity itself
        // is finished.
        if (autoSaveUpiListFragment.navArgs.launchedStandalone) {
            autoSaveUpiListFragment.activity?.supportFinishAfterTransition()
        }
        else autoSaveUpiListFragment.navController.navigateUp()
    }

    private fun observeViewModel() {
        observe(savingPlanViewModel.planEvents()) {
            it?.handle { plans ->
                fallbackPlan = plans?.firstOrNull()
            }
        }
        observe(savingPlanViewModel.autoSaveEvents()) {
            // Any result re-enables taps, even one without data. With data, only a status exactly
            // equal to "PENDING" leads to the timer, and every other status leads to the done
            // screen.
            it?.handle { result ->
                isSubmitting = false
                // Set up: done; a mandate still to approve in the UPI app: its wait.
                result.data?.let { order -> navController.navigate(if (order.status == "PENDING") R.id.autoSavePaymentTimerFragment else R.id.action_auto_save_done) }
            }
        }
        // Every emitted list is appended to the adapter, item by item.
        observe(savingPlanViewModel.savedUpis()) { upis -> upis?.forEach { upi -> upiAdapter?.addUpi(upi) } }
        observe(savingPlanViewModel.upiEvents()) {
            // Each UPI message is shown as a short toast.
            it?.handle { message ->
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
