/*
 * Shows the funding sources for adding money to a saving plan and turns a tapped source into an
 * add-funds request. The adapter reports each tap to onItemClick, which either opens a bottom
 * sheet for typing a UPI ID or calls addFundsWithVpa directly. Requests go through the
 * activity-scoped SavingPlanViewModel and post into the LiveData fetched in onViewCreated. That
 * LiveData's observer toggles isProcessing and passes each Resource to AddFundsResponseObserver.
 * onViewCreated must run before any tap, since it sets both the view model and that LiveData.
 */
package ai.meltabex.android.saving_plan.create

import ai.meltabex.android.R
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.navArgs

import ai.meltabex.android.saving_plan.SavingPlanViewModel
import app.common.core.feature.addfunds.AddFundsResponseObserver
import app.common.core.feature.addfunds.AddFundsResponseObserver2
import app.common.core.feature.addfunds.SavingPlanAddFundsSourceListFragmentArgs
import app.common.core.feature.addfunds.VpaSubmitClickListener
import ai.meltabex.android.data.network.Resource
import app.common.core.data.request.AddFundsRequest
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.util.ViewUtils
import app.common.core.databinding.SavingPlanAddFundsSourceListBinding

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText

class SavingPlanAddFundsSourceListFragment : BaseFragment() {
    private val args: SavingPlanAddFundsSourceListFragmentArgs by navArgs()
    private lateinit var savingPlanViewModelGlobal: SavingPlanViewModel
    /**
     * Passed to addFunds as its response target, so each request's result reaches the observer
     * registered in onViewCreated.
     */
    lateinit var addFundsSavingPlanResponseMutableLiveData: LiveData<Resource<NeoSavingPlanResponse>>
    /**
     * True while the add-funds response is LOADING, and onItemClick ignores taps then, so no
     * second request starts while one is in flight.
     */
    private var isProcessing = false

    /**
     * Lazy, so the adapter is built on first use in onViewCreated, when the onItemClick and
     * onLoadingChanged properties declared below are already set.
     */
    private val addFundsSourcesListAdapter: AddFundsSourcesListAdapter by lazy {
        AddFundsSourcesListAdapter().apply {
            onItemClick = this@SavingPlanAddFundsSourceListFragment.onItemClick
            onLoadingChanged = this@SavingPlanAddFundsSourceListFragment.onLoadingChanged
        }
    }

    private val onLoadingChanged = { isLoading: Boolean ->
        // No implementation needed
    }

    /**
     * Labels are compared with localized strings. The icici_bank entry sends an empty VPA, and the
     * add_a_upi_id entry asks for one. Any other label, including one that fails to match either
     * string, is sent as the VPA itself.
     */
    private val onItemClick = { _: View, _: Int, item: String ->
        if (!isProcessing) {
            when (item) {
                getString(R.string.icici_bank) -> {
                    addFundsWithVpa("")
                }
                getString(R.string.add_a_upi_id) -> {
                    showVpaBottomSheet()
                }
                else -> {
                    addFundsWithVpa(item)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_saving_plan_add_funds_source_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = SavingPlanAddFundsSourceListBinding.bind(view)
        with(binding) {
            ivBack.setOnClickListener { navController.navigateUp() }

            addFundsSourcesListAdapter.initItems()
            rvSources.adapter = addFundsSourcesListAdapter
            fragment = this@SavingPlanAddFundsSourceListFragment
        }

        // Scoped to the activity, so plan state and add-funds results are shared with anything
        // else that gets this view model from the same activity.
        savingPlanViewModelGlobal = ViewModelProviders.of(requireActivity())
            .get(SavingPlanViewModel::class.java)

        // prepareAddFunds runs right after the LiveData is fetched and before either observer
        // below is registered.
        addFundsSavingPlanResponseMutableLiveData = savingPlanViewModelGlobal.getAddFundsResponse()
            .apply { savingPlanViewModelGlobal.prepareAddFunds() }

        ViewUtils.observe(this, addFundsSavingPlanResponseMutableLiveData) { resource ->
            isProcessing = resource?.status == Resource.Status.LOADING
            resource?.handle(AddFundsResponseObserver(binding, this))
        }

        ViewUtils.observe(this, savingPlanViewModelGlobal.getAddFundsStatus()) { resource ->
            resource?.handle(AddFundsResponseObserver2(this))
        }
    }

    fun showVpaBottomSheet() {
        // Does nothing when the fragment has no context.
        context?.let { ctx ->
            val view = layoutInflater.inflate(R.layout.add_vpa_bottom_sheet, null)
            val btnFabNext: ImageButton = view.findViewById<FloatingActionButton>(R.id.btnFabNext)
            val etVPA = view.findViewById<TextInputEditText>(R.id.etVPA)
            val bottomSheetDialog = BottomSheetDialog(ctx, R.style.DialogStyle)

            btnFabNext.setOnClickListener(VpaSubmitClickListener(etVPA, bottomSheetDialog, this))

            bottomSheetDialog.setContentView(view)
            val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(
                R.id.design_bottom_sheet
            )
            // If the material sheet container is not found, the sheet opens in its default state
            // instead of expanded.
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
            bottomSheetDialog.show()
        }
    }

    fun addFundsWithVpa(vpa: String) {
        // An empty vpa marks the request as non-UPI, and a typed or listed one marks it as UPI.
        val isUpi = vpa.isNotEmpty()
        savingPlanViewModelGlobal.setUpiSelected(isUpi)
        val savingPlanResponse: NeoSavingPlanResponse? = savingPlanViewModelGlobal.currentPlan()
        // Without a current plan, the id falls back to an empty string instead of null.
        val savingPlanId = savingPlanResponse?.id ?: ""
        val addFundsRequest =
            AddFundsRequest(
                amount = args.amount.toInt(),
                requestType = "N",
                upi = vpa,
                VPA = ""
            )
        savingPlanViewModelGlobal.addFunds(
            id = savingPlanId,
            addFundsRequest = addFundsRequest,
            response = addFundsSavingPlanResponseMutableLiveData
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
