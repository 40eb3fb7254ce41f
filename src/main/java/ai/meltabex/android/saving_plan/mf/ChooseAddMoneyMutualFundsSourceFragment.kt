/*
 * Shows the payment sources for adding money to a mutual fund saving plan, and turns a tap into a
 * source selection on the activity-scoped SavingPlanViewModel. onViewCreated attaches the adapter,
 * fetches the shared view model and calls initialize. It then observes two resources:
 * fundsResource goes to SourcesResourceHandler, and sourcesResource goes to
 * ResponseResourceHandler while also setting isProcessing. Taps are ignored while a selection is
 * loading or before savingPlanResponse exists. The add-UPI row opens a bottom sheet instead of
 * selecting directly.
 */
package ai.meltabex.android.saving_plan.mf

import ai.meltabex.android.R
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.saving_plan.create.AddFundsSourcesListAdapter
import ai.meltabex.android.util.observe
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
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.android.synthetic.main.fragment_choose_initial_deposit_mutual_funds_source.*

class ChooseAddMoneyMutualFundsSourceFragment : BaseFragment() {

    // Assigned in onViewCreated before the observers start; onSourceSelected reads it on every
    // tap.
    private lateinit var savingPlanViewModelGlobal: SavingPlanViewModel

    // Its sourceRef is passed unchanged into every selectSource call.
    private val args: ChooseAddMoneyMutualFundsSourceFragmentArgs by navArgs()

    // True only while sourcesResource reports LOADING, so taps made during a pending selection are
    // dropped.
    private var isProcessing = false
    // Compares the tapped label with string resources to choose a code. Net banking sends "I",
    // debit card sends "DC", and the add-UPI row opens the sheet. Any other label is sent as the
    // UPI id, with code "UPI".
    private val onSourceSelected: (View, Int, String) -> Unit = { view: View, radioButton: Int, item: String ->
        val selectedSourceResponse = savingPlanViewModelGlobal.savingPlanResponse

        if (selectedSourceResponse != null && !isProcessing) {
            if (item == getString(R.string.net_banking_space)) {
                savingPlanViewModelGlobal.selectSource(selectedSourceResponse.id, "I", args.sourceRef)
                selectedSource = "I"
            } else if (item == getString(R.string.debit_card)) {
                savingPlanViewModelGlobal.selectSource(selectedSourceResponse.id, "DC", args.sourceRef)
                selectedSource = "DC"
            } else if (item == getString(R.string.add_a_upi_id)) {
                // This branch leaves selectedSource unchanged.
                showUpiBottomSheet()
            } else {
                savingPlanViewModelGlobal.selectSource(selectedSourceResponse.id, "UPI", args.sourceRef, item)
                selectedSource = "UPI"
            }
        }
    }
    private val onSourceChangedListener: (Boolean) -> Unit = { boolean ->

    }


    // Lazy, so the callbacks are attached only once. The same adapter instance is reused when the
    // view is recreated.
    private val addFundsSourcesListAdapter by lazy {
        AddFundsSourcesListAdapter().apply {
            this.onItemClicked = this@ChooseAddMoneyMutualFundsSourceFragment.onSourceSelected
            this.onProgressChanged = onSourceChangedListener
        }
    }

    // Holds the last code sent to selectSource and stays empty until a non-add-UPI row is chosen.
    var selectedSource = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_choose_initial_deposit_mutual_funds_source, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findNavController().also { navController = it }

        ivBack.setOnClickListener { navController.navigateUp() }

        // The adapter outlives the view, so it is reset before being attached again.
        addFundsSourcesListAdapter.reset()

        rvSources.apply {
            adapter = addFundsSourcesListAdapter
        }

        savingPlanViewModelGlobal =
                ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)
        with(savingPlanViewModelGlobal) {
            initialize()
            this@ChooseAddMoneyMutualFundsSourceFragment.observe(fundsResource) {
                it?.handle(SourcesResourceHandler(this@ChooseAddMoneyMutualFundsSourceFragment))
            }
            this@ChooseAddMoneyMutualFundsSourceFragment.observe(sourcesResource) {
                // Recomputed on every emission, so any other status, or a null value, sets it back
                // to false.
                this@ChooseAddMoneyMutualFundsSourceFragment.isProcessing = it?.status == Resource.Status.LOADING
                it?.handle(ResponseResourceHandler(this@ChooseAddMoneyMutualFundsSourceFragment))
            }
        }
    }

    fun showUpiBottomSheet() {
        context?.let {
            // Inflated without a parent because the dialog provides its own container.
            val view = layoutInflater.inflate(R.layout.bottom_sheet_add_upi, null)

            val submitButton = view.findViewById<Button>(R.id.btnNext)
            val upiText = view.findViewById<AppCompatEditText>(R.id.etVPA)
            val cancelButton = view.findViewById<ImageView>(R.id.ivCancel)

            val bottomSheetDialog = BottomSheetDialog(it, R.style.DialogStyle)

            submitButton.setOnClickListener(UpiSubmitClickListener(upiText, bottomSheetDialog, this))
            cancelButton.setOnClickListener(DismissClickListener(bottomSheetDialog))

            bottomSheetDialog.setContentView(view)

            // design_bottom_sheet is the Material dialog's sheet container. Expanding it keeps the
            // input and button from being cut off at peek height.
            val bottomSheetBehavior = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            bottomSheetBehavior?.let { frameLayout ->
                BottomSheetBehavior.from(frameLayout).state = BottomSheetBehavior.STATE_EXPANDED
            }

            bottomSheetDialog.show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
