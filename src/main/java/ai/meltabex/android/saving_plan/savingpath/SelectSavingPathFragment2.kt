/*
 * Lets the user pick an investment scheme from swipeable pages and continue into plan setup with
 * it. The pager's adapter reports the checked scheme into schemeInfo and enables the continue
 * button once plans have also loaded. Plans and schedule results from the shared
 * SavingPlanViewModel go to PlansHandler and ScheduleHandler. proceedWithScheme branches on the
 * scheme id: one id goes to product details when a bank account is linked, or else prompts for
 * bank validation through bottom sheets and onActivityResult, and any other id is stored on the
 * view model. A page-change callback, attached only while the fragment is resumed, keeps the
 * indicator dots and currentPage in step with the pager.
 */
package ai.meltabex.android.saving_plan.savingpath

import ai.meltabex.android.R
import ai.meltabex.android.bank_account.BankAccountValidationActivity
import ai.meltabex.android.data.savingpath.SchemeInfo
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.data.model.InvestmentResponse
import shared.app.main.data.plan.InvestmentDetail
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import app.shared.core.plan.path.PlansHandler
import app.shared.core.plan.path.SavingPathAdapter
import app.shared.core.plan.path.ScheduleHandler
import app.shared.core.plan.path.SelectSavingPathFragment2Directions
import app.shared.core.plan.path.SavingPathPageTransformer
import ai.meltabex.android.util.getDrawableImage as getDrawableResource
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.setActive as setEnabledState
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.json.JSONObject

class SelectSavingPathFragment2 : BaseFragment(R.layout.fragment_select_saving_path2) {

    private lateinit var viewModel: SavingPlanViewModel
    private lateinit var adapter: SavingPathAdapter
    /**
     * Null means nothing is checked; this value gates the continue button, the show-more action
     * and investmentDetail.
     */
    private var schemeInfo: SchemeInfo? = null

    // Set from outside this class once the plans result arrives
    var plans: List<InvestmentResponse>? = null

    /**
     * Opens the bank account validation screen.
     * The result is handled in [onActivityResult].
     */
    private fun openBankAccountValidation() {
        // This request code must match the one checked in onActivityResult, or the result is
        // ignored.
        startActivityForResult(
            Intent(context, BankAccountValidationActivity::class.java),
            6668
        )
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled or failed validation leaves the user on this screen.
        if (requestCode == 6668 &&
            resultCode == Activity.RESULT_OK
        ) {
            navController().navigate(
                R.id.activateSavingPlanFragment,
                null,
                null
            )
        }
    }

    /** The instrument picked, as the plan review takes it. */
    fun investmentDetail() = schemeInfo?.let { InvestmentDetail(it.schemeId, it.neoMasterSavingPlanId, it.schemeName, false) }

    /**
     * Called both by the continue button and by the adapter's show-more action.
     */
    private fun proceedWithScheme() {
        // Only this one scheme id needs a linked bank account; a null id or any other id takes the
        // else branch.
        if (schemeInfo?.schemeId == "IWish") {
            if (viewModel.isBankAccountLinked()) {
                navController().navigate(
                    SelectSavingPathFragment2Directions.actionSelectSavingPathToProductDetails(investmentDetail())
                )
            } else {
                // The fragment may already be detached, in which case no sheet is shown.
                val context = context ?: return
                val view =
                    layoutInflater.inflate(
                        R.layout.icici_link_prompt_bottom_sheet,
                        null
                    )
                val buttonYes = view.findViewById<Button>(R.id.btnYes)
                val buttonNo = view.findViewById<Button>(R.id.btnNo)
                val imageClose = view.findViewById<ImageView>(R.id.ivCloseBs)
                val bottomSheetDialog = BottomSheetDialog(context, R.style.DialogStyle)
                // Yes dismisses the sheet and starts validation, No dismisses it and opens the
                // follow-up sheet, and the close icon only dismisses it.
                buttonYes.setOnClickListener {
                    bottomSheetDialog.dismiss()
                    openBankAccountValidation()
                }
                buttonNo.setOnClickListener {
                    bottomSheetDialog.dismiss()
                    showIciciPromptSheet()
                }
                imageClose.setOnClickListener {
                    bottomSheetDialog.dismiss()
                }
                bottomSheetDialog.setContentView(view)
                // Forces the sheet fully expanded rather than partly open. The container is looked
                // up after setContentView has placed the content in it.
                bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                    ?.let { bottom_sheet ->
                        BottomSheetBehavior.from(bottom_sheet).state =
                            BottomSheetBehavior.STATE_EXPANDED
                    }
                bottomSheetDialog.show()
            }
        } else {
            // A null plan id is stored as an empty string, while the scheme id is passed through
            // even when null.
            viewModel.setNeoMasterSavingPlanId(schemeInfo?.neoMasterSavingPlanId.orEmpty())
            viewModel.setSchemeId(schemeInfo?.schemeId)
        }
    }

    /**
     * Follow-up sheet shown after the user declines linking; its only action is closing.
     */
    private fun showIciciPromptSheet() {
        val context = context ?: return
        val view =
            layoutInflater.inflate(
                R.layout.icici_prompt_no_bottom_sheet,
                null
            )

        val bottomSheetDialog = BottomSheetDialog(context, R.style.DialogStyle)
        view.findViewById<ImageView>(R.id.ivCancel)
            .setOnClickListener {
                bottomSheetDialog.dismiss()
            }

        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            ?.let { bottom_sheet ->
                BottomSheetBehavior.from(bottom_sheet).state =
                    BottomSheetBehavior.STATE_EXPANDED
            }
        bottomSheetDialog.show()
    }

    override fun onPause() {
        super.onPause()

        // Paired with registration in onResume, so the callback is attached at most once per
        // resume and is not left on a view that is going away.
        requireView().findViewById<ViewPager2>(R.id.pager_saving_path)
            .unregisterOnPageChangeCallback(pageChangeCallback)
    }

    override fun onResume() {
        super.onResume()

        showNavigation(true)
        // Rebinds every page each time the user returns to this screen.
        adapter.notifyDataSetChanged()

        requireView().findViewById<ViewPager2>(R.id.pager_saving_path)
            .registerOnPageChangeCallback(pageChangeCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Cleared so a recreated view starts with no scheme and a disabled button, even if the
        // fragment instance still holds an earlier choice.
        schemeInfo = null

        val button = requireView().findViewById<Button>(R.id.button_continue)
        button.setEnabledState(false)

        (requireActivity() as AppCompatActivity).let {
            it.setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar))
        }
        // The toolbar's navigation icon finishes the whole activity rather than popping this
        // fragment.
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener { requireActivity().finish() }

        viewModel = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)
        viewModel.loadPlans()
        button.setEnabledState(false)
        // onCheckedChanged enables the button only when a scheme is checked and plans is non-null.
        // For example, checking a scheme before plans arrive leaves the button disabled.
        adapter = SavingPathAdapter(
            fragment = this,
            onCheckedChanged = {
                schemeInfo = it
                button.setEnabledState(it != null && plans != null)
            },
            onShowMoreClicked = {
                if (schemeInfo != null) {
                    proceedWithScheme()
                }
            }
        )

        val pagerOtherAccounts = requireView().findViewById<ViewPager2>(R.id.pager_saving_path)
        pagerOtherAccounts.run {
            // With clipping off and two pages kept offscreen, neighbouring pages can draw into the
            // padding, and the transformer can shift them using offset and margin.
            clipToPadding = false
            clipChildren = false
            offscreenPageLimit = 2
            val margin = pagerOtherAccounts.resources.getDimensionPixelOffset(R.dimen.pageMargin)
            val offset = pagerOtherAccounts.resources.getDimensionPixelOffset(R.dimen.offset)
            setPageTransformer(SavingPathPageTransformer(offset, margin))
            adapter = this@SelectSavingPathFragment2.adapter
        }

        // A path id of 1 opens the pager on the second page; any other value, or a missing key,
        // stays on page 0.
        arguments?.let {
            if (it.getInt("key_path_id") == 1) {
                pagerOtherAccounts.setCurrentItem(1)
                // Called directly because the page-change callback is registered only later, in
                // onResume.
                updateIndicators(1)
            }
        }

        requireView().findViewById<Button>(R.id.button_continue).setOnClickListener {
            analyticsTracker().trackEvent(
                "Piggy Bank Instrument selected",
                JSONObject().run {
                    // currentPage 0 logs Safety and any other page logs Growth. org.json's put
                    // drops a key whose value is null, so with no scheme selected the instrument
                    // fields are left out.
                    put("Scheme name", if (currentPage == 0) "Safety" else "Growth")
                    put("Instrument name", schemeInfo?.schemeName)
                    put("Instrument ID", schemeInfo?.schemeId)
                }
            )
            proceedWithScheme()
        }

        observe(viewModel.plansResult()) {
            it?.handle(PlansHandler(this))
        }

        observe(viewModel.scheduleResult()) {
            it?.handle(ScheduleHandler(this))
        }
    }

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            updateIndicators(position)
        }
    }

    /**
     * Written only by updateIndicators and read for the analytics scheme name.
     */
    private var currentPage = 0

    private fun updateIndicators(position: Int) {
        currentPage = position
        // Position 0 highlights view_1 and position 1 highlights view_2; any other position leaves
        // both with the default drawable.
        requireView().findViewById<View>(R.id.view_1).background =
            getDrawableResource(
                if (position == 0) R.drawable.view_pager_index else R.drawable.view_pager_index_default
            )
        requireView().findViewById<View>(R.id.view_2).background =
            getDrawableResource(
                if (position == 1) R.drawable.view_pager_index else R.drawable.view_pager_index_default
            )
    }
}
