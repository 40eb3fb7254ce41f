/*
 * Collects the first deposit for a mutual fund saving plan and moves on to the next step with that
 * amount. The minimum comes from the scheme info navigation argument, or 100 if it is absent. A
 * text watcher checks each edit against that minimum: it enables the Next button only at or above
 * it and shows an error below it. The system back button and the back icon share one rule: finish
 * the activity or pop the back stack. Once the view exists, the screen asks the shared view model
 * to fetch saving plans, and to fetch personal details when the form is empty.
 */
package ai.meltabex.android.saving_plan.mf

import ai.meltabex.android.R
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.data.savingpath.SchemeInfo

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import ai.meltabex.android.data.model.PlanDetailsModel
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.saving_plan.create.navigation.SavingPlanNavigator
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.util.addBackCallback
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.setButtonEnabled
import ai.meltabex.android.util.setVisible
import ai.meltabex.android.util.showError

import kotlinx.android.synthetic.main.fragment_initial_deposit_mutual_funds.*

class InitialDepositMutualFundsFragment : BaseFragment() {


    private val navArgs: InitialDepositMutualFundsFragmentArgs by navArgs()
    private lateinit var savingPlanViewModel: SavingPlanViewModel
    private val analytics: SavingPlanNavigator = SavingPlanNavigator()
    private var schemeInfo: SchemeInfo? = null
    // Read by both the watcher and updateNextButtonState, so it must be set in onCreate before the
    // view is built.
    private var minimumAmount: Int=0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so this view model instance is shared with other fragments
        // hosted by the same activity.
        savingPlanViewModel = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java)
        schemeInfo = arguments?.let {
            InitialDepositMutualFundsFragmentArgs.fromBundle(it).schemeInfo
        }
        // Falls back to 100 when either schemeInfo or its minimumSave is null; for example, with
        // no arguments the hint reads "Min ₹100".
        minimumAmount = schemeInfo?.minimumSave ?: 100
        // Uses the same branch as the ivBack click, so system back and the on-screen back icon
        // behave the same way.
        requireActivity().onBackPressedDispatcher.addBackCallback(this) {
            if (navArgs.finishOnBack)
                requireActivity().supportFinishAfterTransition()
            else
                navController.popBackStack()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater
        .inflate(R.layout.fragment_initial_deposit_mutual_funds, container, false)

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must be assigned before any back press or click uses navController.
        navController = findNavController()
        ivBack.setOnClickListener {
            if (navArgs.finishOnBack)
                requireActivity().supportFinishAfterTransition()
            else
                navController.popBackStack()
        }
        // Sets the starting state before any typing: an empty field counts as 0, so Next stays
        // disabled unless the minimum is 0 or less.
        updateNextButtonState()
        smartTipCard.setVisible(true)

        // Add text watcher to handle text changes and validations
        etInitialAmount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateNextButtonState()
                val amount = etInitialAmount?.text?.toString()
                // Text that is not a number, or that overflows Int, gives null from toIntOrNull
                // and so becomes 0. With a minimum of 100, "150" passes, while "abc" or
                // "99999999999" shows the error.
                val initialAmount = if (amount.isNullOrEmpty()) 0 else amount.toIntOrNull() ?: 0
                if (initialAmount >= minimumAmount) {
                    etInitialAmount.error = null
                } else {
                    etInitialAmount.showError("Amount must be minimum ₹$minimumAmount")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        btnNext.setOnClickListener {
            // Passes the raw field text rather than the parsed number, so any leading zeros reach
            // the next step unchanged.
            navController.navigate(
                InitialDepositMutualFundsFragmentDirections.actionToNextStep(etInitialAmount.text.toString())
            )
        }
        etInitialAmount.hint = "Min ₹$minimumAmount"
        tvLabel.text = "Make your first save now with as small as ₹ $minimumAmount"

        observeViewModel()
        savingPlanViewModel.fetchSavingPlans()
        // The details container is shown only when at least one of name, email or mobile already
        // has a value; otherwise the details are fetched instead.
        if (!isFormEmpty()){
            vgContainer.setVisible(true)
        }else{
            vgContainer.setVisible(false)
            savingPlanViewModel.fetchPersonalDetails()
        }

    }
    // Uses the same parsing as the watcher, so the button state and the error message always
    // agree.
    fun updateNextButtonState() {
        val amount = etInitialAmount?.text?.toString()
        val initialAmount = if (amount.isNullOrEmpty()) 0 else amount.toIntOrNull() ?: 0
        btnNext.setButtonEnabled(initialAmount >= minimumAmount )
    }
    fun getAnalytics(): SavingPlanNavigator = analytics

    // Returns true only when all three fields are empty; because && short-circuits, email and
    // mobile are read only when the name is empty.
    fun isFormEmpty(): Boolean = savingPlanViewModel.personalDetails().getFullName()!!.isEmpty() && savingPlanViewModel.personalDetails().getEmail().isEmpty() && savingPlanViewModel.personalDetails().getMobile().isEmpty()

    fun observeViewModel() {
        observe(savingPlanViewModel.createPlanResult()) { resource ->
            resource?.handle { }
        }
        observe(savingPlanViewModel.updatePlanResult()) { resource ->
            resource?.handle { }
        }
        observe(savingPlanViewModel.personalDetailsResult()) { resource ->
            resource?.handle { }
        }
        observe(savingPlanViewModel.savingPlansResult()) { resource ->
            resource?.handle { }
        }
    }
    // The Scheme carries only the scheme code; every other field is blank or zero. A null
    // schemeDetails throws here.
    fun toSavingPlan(savingPlan: NeoSavingPlanResponse): PlanDetailsModel {
        val scheme = PlanDetailsModel.Scheme(
            schemeCategoryName = "",
            schemeRiskType = "",
            settledNaV = 0,
            currentNav = 0,
            schemeType = "",
            triggerDate = 0,
            triggerDay = 0,
            initiallySavingPath = 0,
            thereafterSavingPath = 0,
            frequency = 0,
            schemeCode = savingPlan.schemeDetails!!.schCode,
            schemeName = "",
            sipMinimumAmount = "",
            sipMinimumInstallments = ""
        )
        // Arguments are positional, so their order must match the PlanDetailsModel constructor.
        // tenureMonths fills two slots, nullable strings become empty, and one slot takes a fixed
        // string literal.
        return   PlanDetailsModel(
            savingPlan.createdOn,
            savingPlan.id,
            savingPlan.lastModifiedOn,
            savingPlan.neoSavingPlanName,
            savingPlan.neoSavingRegardsId ?: "",
            savingPlan.neoUserId ?: "",
            scheme,
            savingPlan.targetAmount.toInt(),
            savingPlan.tenureMonths ?: "",
            savingPlan.planType,
            savingPlan.maturityDate,
            savingPlan.tenureMonths ?: "",
            "5e6cb6a5f41fd44cada00233",
            savingPlan.durationType ?: "",
            savingPlan.imgUrl,
            savingPlan.serviceProvider,
            savingPlan.targetDate,
            savingPlan.durationInDays,
            savingPlan.trackerTitle ?: "",
            savingPlan.trackerDescription ?: "",
            savingPlan.trackerCta ?: ""
        )
    }

}
