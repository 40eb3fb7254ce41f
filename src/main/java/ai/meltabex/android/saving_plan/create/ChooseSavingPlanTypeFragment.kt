/*
 * Lets the user pick a financial freedom plan or a custom plan, and forwards automatically to a
 * later step of the plan flow. The plan state lives in an activity-scoped SavingPlanViewModel that
 * the other screens of the flow share. onViewCreated asks for the plans and stores each loaded
 * result in pendingPlan or currentPlan. The first onResume then calls navigateToNextStep, which
 * resets that state (except for plan review) and picks a destination from the navigation flags.
 * Pressing back, or the toolbar arrow, finishes the whole activity instead of popping this screen.
 */
package ai.meltabex.android.saving_plan.create

import ai.meltabex.android.R
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.navArgs
import ai.meltabex.android.base.BaseFragment
import app.core.main.data.plan.PlanDetails
import app.core.main.data.plan.PlanDetails2
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import app.core.main.ui.savingplan.AmountDetail
import app.core.main.ui.savingplan.ChooseSavingPlanTypeBinding
import app.core.main.ui.savingplan.ChooseSavingPlanTypeDirections
import app.core.main.ui.savingplan.ChooseSavingPlanTypeFragmentArgs
import ai.meltabex.android.util.ViewUtils
import ai.meltabex.android.util.getDrawableImage

class ChooseSavingPlanTypeFragment : BaseFragment() {

    /**
     * Read lazily from the fragment arguments; its flags alone decide which branch
     * navigateToNextStep takes.
     */
    private val _args by navArgs<ChooseSavingPlanTypeFragmentArgs>()

    /**
     * Filled by the financial freedom plan observer; savePlan refuses to go on while it is still
     * null.
     */
    var pendingPlan: PlanDetails2? = null
    /**
     * Filled by the custom plan observer; navigateToNextStep copies it into planTemplate whatever
     * it holds at that moment, null included.
     */
    var currentPlan: PlanDetails2? = null
    /**
     * Plain in-memory field, so a newly created instance of this fragment starts at false and
     * forwards again.
     */
    private var forwarded = false

    /**
     * Kept as a field so navigateToNextStep, which lives outside onViewCreated, can reach the
     * instance obtained there.
     */
    lateinit var savingPlanViewModelGlobal: SavingPlanViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is bound to this fragment's lifecycle, so it only intercepts back while the
        // fragment is started, and it closes the activity.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                requireActivity().supportFinishAfterTransition()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(
            R.layout.fragment_choose_saving_plan_type,
            container, false
        )
    }

    override fun onResume() {
        super.onResume()
        // Forwards only once, so returning here from the back stack stays on this screen. It
        // relies on savingPlanViewModelGlobal being assigned in onViewCreated, which always runs
        // before onResume. Calling this earlier would throw for the uninitialized lateinit.
        if (!forwarded) {
            forwarded = true
            navigateToNextStep()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lifecycle owner lets LiveData used in the layout's binding expressions update the
        // views.
        val binding = ChooseSavingPlanTypeBinding.bind(view).apply {
            lifecycleOwner = this@ChooseSavingPlanTypeFragment
        }

        // Scoped to the activity, so every fragment of the plan flow reads and writes the same
        // state.
        val savingPlanViewModel = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)

        this.savingPlanViewModelGlobal = savingPlanViewModel

        binding.toolbar.apply {
            navigationIcon = getDrawableImage(R.drawable.ic_arrow_back_grey)
            setNavigationOnClickListener {
                activity?.supportFinishAfterTransition()
            }
        }

        // Starts loading the plans; the loaded plans reach this screen only through the two
        // observers below.
        savingPlanViewModel.fetchPlans()
        savingPlanViewModel.setLoading(false)

        binding.follow.setOnClickListener {
            // Navigating an action from another destination throws, so the click is ignored unless
            // this screen is on top (for example after a fast double tap).
            if (navController().currentDestination?.id == R.id.chooseSavingPlanTypeFragment) {
                navController().navigate(
                    R.id.action_chooseSavingPlanTypeFragment_to_planInterestsFragment, null, null)
            }
        }

        // Local function that captures binding and the view model; it starts the financial freedom
        // route from pendingPlan.
        fun savePlan() {
            if (pendingPlan == null) {
                ViewUtils.showMessage(this, "Gathering plan information, please wait..")
                return
            }

            if (ViewUtils.isCurrentDestination(this, R.id.chooseSavingPlanTypeFragment)) {
                // binding.viewModel is the shared view model assigned at the end of onViewCreated,
                // so this sets the shared template.
                binding.viewModel?.planTemplate = pendingPlan
                // Clears the category, duration and response from any earlier pass so they don't
                // carry into the new plan.
                savingPlanViewModel.savingCategory = null
                savingPlanViewModel.setSavingDuration(null)
                savingPlanViewModel.savingPlanResponse = null
                // A preselected category survives the reset; without one the category stays null.
                if (savingPlanViewModel.preselectedCategory() != null) {
                    savingPlanViewModel.savingCategory = savingPlanViewModel.preselectedCategory()
                }
                savingPlanViewModel.planDetails = PlanDetails()
                // The name is interpolated from the category, so with no category it reads "Saving
                // for null".
                savingPlanViewModel.planDetails.setName("Saving for ${savingPlanViewModel.savingCategory?.name}")


                // With a known category the category step is skipped and the flow goes straight to
                // the saving path.
                if (savingPlanViewModel.savingCategory != null) {
                    navController().navigate(
                        ChooseSavingPlanTypeDirections.actionToSelectSavingPath())
                } else {
                    navController().navigate(
                        ChooseSavingPlanTypeDirections.actionToSavingCategories())
                }
            }
        }

        // Stays disabled until the financial freedom plan has been loaded
        binding.cvFinancialFreedomPlan.isEnabled = false
        // savePlan still checks pendingPlan, because the card's enabled state alone is not relied
        // on.
        binding.cvFinancialFreedomPlan.setOnClickListener { savePlan() }

        // Runs the same forwarding as the first onResume, but only once the custom plan has
        // loaded.
        binding.cvCustomPlan.setOnClickListener {
            if (this.currentPlan == null) {
                ViewUtils.showMessage(this, "Gathering plan information, please wait..")
            } else {
                navigateToNextStep()
            }
        }

        // Each plan delivered here replaces pendingPlan and enables the financial freedom card.
        ViewUtils.observe(this, savingPlanViewModel.financialFreedomPlanResult()) { rs ->
            rs?.handle { plan ->
                pendingPlan = plan
                binding.cvFinancialFreedomPlan.isEnabled = true
            }
        }

        // Each plan delivered here replaces currentPlan, which the custom card and
        // navigateToNextStep read.
        ViewUtils.observe(this, savingPlanViewModel.customPlanResult()) { rs ->
            rs?.handle { plan ->
                currentPlan = plan
            }
        }

        // Assigned after every listener and observer has been set up.
        binding.viewModel = savingPlanViewModel
    }

    /**
     * Does nothing unless this screen is the current destination, so a repeated call after
     * navigating away is ignored.
     */
    private fun navigateToNextStep() {
        if (ViewUtils.isCurrentDestination(this, R.id.chooseSavingPlanTypeFragment)) {
            // The plan review goes on with the plan being created, so it is not started over.
            if (!_args.showPlanReview) {
            // Same reset as savePlan, except the template comes from the custom plan, currentPlan.
            savingPlanViewModelGlobal.planTemplate = currentPlan
            savingPlanViewModelGlobal.savingCategory = null
            savingPlanViewModelGlobal.setSavingDuration(null)
            savingPlanViewModelGlobal.savingPlanResponse = null
            if (savingPlanViewModelGlobal.preselectedCategory() != null) {
                savingPlanViewModelGlobal.savingCategory = savingPlanViewModelGlobal.preselectedCategory()
            }
            savingPlanViewModelGlobal.planDetails = PlanDetails()
            savingPlanViewModelGlobal.planDetails.setName("Saving for ${savingPlanViewModelGlobal.savingCategory?.name}")
            }

            Log.d("cnrnn", "navigateto 2")

            // The first true flag wins: with both showSavingGoal and showAutoSave set, only the
            // saving goal screen opens.
            when {
                _args.showPlanReview -> {
                    navController().navigate(
                        ChooseSavingPlanTypeDirections.actionToPlanReview(true, _args.investmentDetail))
                }
                _args.showSavingGoal -> {
                    navController().navigate(
                        ChooseSavingPlanTypeDirections.actionToSavingGoal(true))
                }
                _args.showPlanSelection -> {
                    navController().navigate(
                        ChooseSavingPlanTypeDirections.actionToPlanSelection(null, true))
                }
                _args.showAutoSave -> {
                    navController().navigate(ChooseSavingPlanTypeDirections.actionToAutoSave(true))
                }
                // Editing also lands here, and its flag is passed on, so the round-up screen knows
                // it is editing.
                _args.showRoundUp || _args.isEditing -> {
                    navController().navigate(
                        ChooseSavingPlanTypeDirections.actionToRoundUp(true, _args.isEditing)
                    )
                }
                _args.isEditing -> {
                    navController().navigate(
                        ChooseSavingPlanTypeDirections.actionToPlanAmount(true, false)
                    )
                }
                // Opens the name step with empty strings for both text arguments.
                _args.showPlanName -> {
                    navController().navigate(ChooseSavingPlanTypeDirections.actionToPlanName(
                            true, false, "", ""
                        ))
                }
                else -> {
                    // No flag was set, so the default route depends only on the category that is
                    // currently set.
                    when {
                        savingPlanViewModelGlobal.savingCategory == null -> {
                            navController().navigate(
                                ChooseSavingPlanTypeDirections.actionToChooseCategory(
                                    _args.fromOnboarding
                                ))
                        }
                        else -> {
                            // Stores the onboarding origin in the shared view model before any
                            // category-specific routing.
                            savingPlanViewModelGlobal.setFromOnboarding(_args.fromOnboarding)
                            // The match ignores case, so "other" or "OTHER" also sends the user
                            // back to pick a concrete category.
                            if (savingPlanViewModelGlobal.savingCategory?.name.equals("Other", true)) {
                                navController().navigate(ChooseSavingPlanTypeDirections.actionToChooseCategory(
                                    _args.fromOnboarding
                                ))
                            } else when {
                                // Piggy bank sets up an open-ended plan: no dates, zero target,
                                // duration and amount, and fixed daily, weekly and monthly
                                // amounts.
                                savingPlanViewModelGlobal.savingCategory?.name.equals("Piggy bank", true) -> {
                                    savingPlanViewModelGlobal.planDetails.setType("OPEN_ENDED")
                                    savingPlanViewModelGlobal.planDetails.setStartDate("")
                                    savingPlanViewModelGlobal.planDetails.setEndDate("")
                                    savingPlanViewModelGlobal.setTargetAmount("0")
                                    savingPlanViewModelGlobal.setOpenEnded(true)
                                    AmountDetail.SavingPathFactory.openEnded()
                                    savingPlanViewModelGlobal.setSavingDuration(AmountDetail("Open ended", -2))
                                    savingPlanViewModelGlobal.planTemplate = currentPlan
                                    savingPlanViewModelGlobal.planDetails.setDuration(0)
                                    savingPlanViewModelGlobal.planDetails.setAmount(0)
                                    savingPlanViewModelGlobal.planDetails.setMonthlyAmount("8333")
                                    savingPlanViewModelGlobal.planDetails.setDailyAmount("273")
                                    savingPlanViewModelGlobal.planDetails.setWeeklyAmount("1923")
                                    // Uses a raw destination id and passes the path id from the
                                    // arguments under "key_path_id" instead of using a generated
                                    // direction.
                                    navController().navigate(
                                        R.id.fragmentSelectSavingPath2,
                                        ViewUtils.bundleOf("key_path_id" to _args.pathId), null)
                                }
                                else -> {
                                    // No amount step on this route: the plan takes the category's template.
                                    savingPlanViewModelGlobal.applyCategoryTemplate()
                                    // All other categories go to the saving path once the category
                                    // template has been applied.
                                    navController().navigate(
                                        ChooseSavingPlanTypeDirections.actionToSelectSavingPath())
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
