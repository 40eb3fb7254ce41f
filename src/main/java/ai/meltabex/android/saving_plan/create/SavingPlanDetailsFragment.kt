/*
 * Shows one saving plan's details screen, using the plan held in the activity-scoped
 * SavingPlanViewModel or, when that is empty, the plan passed in the navigation arguments.
 * onViewCreated wires the view models, and loadPlanDetails seeds and loads the plan. Every
 * observed state then leads back to updatePlanHeader, which redraws the header, subtitle, progress
 * bars, add-money button, toolbar menu and auto-save banner, or to updateAutoSaveSection, which
 * redraws only the banner. Menu items, the switch and buttons navigate through
 * SavingPlanNavDirections, mostly only while this screen or fragmentSavingPlanDetails2 is current.
 * schemeType and savingGlobalPlanViewModel are lateinit, so every handler depends on onViewCreated
 * and updatePlanHeader having run.
 */
package ai.meltabex.android.saving_plan.create

import ai.meltabex.android.R
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.data.model.PlanDetailsModel
import ai.meltabex.android.common.model.PlanDetailsResult
import ai.meltabex.android.common.model.TransactionItem
import ai.meltabex.android.saving_plan.PlanTransactionsAdapter
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.saving_plan.SavingPlanViewModel2
import ai.meltabex.android.saving_plan.common.dialog.DialogUtils
import app.common.ui.savingplan.SavingPlanNavDirections
import app.shared.core.savings.plan.WeekDays
import ai.meltabex.android.util.appPreferences
import ai.meltabex.android.util.createBundle
import ai.meltabex.android.util.formatAmount
import ai.meltabex.android.util.formatDate
import ai.meltabex.android.util.hide
import ai.meltabex.android.util.isCurrentDestination
import ai.meltabex.android.util.loadImage
import ai.meltabex.android.util.navController
import ai.meltabex.android.util.observeData
import ai.meltabex.android.util.reset
import ai.meltabex.android.util.show
import ai.meltabex.android.util.showIf
import ai.meltabex.android.util.toColor
import ai.meltabex.android.util.toOrdinal
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.math.ceil
import org.json.JSONObject

class SavingPlanDetailsFragment : BaseFragment() {
    /**
     * Supplies type, plan and planId. onViewCreated reads them for the auto-save jump, and
     * loadPlanDetails uses them as the fallback plan and id.
     */
    private val navArgs: SavingPlanDetailsFragmentArgs by navArgs()
    // Opens the auto-save flow only once when the screen was launched for it
    private var autoSaveNavPending = true
    /**
     * One adapter per fragment instance. updatePlanHeader reattaches it to the list on every
     * redraw, and onTransactionsLoaded pushes new rows into it.
     */
    private val planTransactionsAdapter by lazy {
        PlanTransactionsAdapter()
    }

    /**
     * The withdraw, close and add-money handlers read this; updatePlanHeader sets it from the plan.
     */
    lateinit var schemeType: String
    /**
     * Activity-scoped and set in onViewCreated. It fetches the plan by id, and data on its
     * planState triggers another full header redraw.
     */
    private lateinit var savingPlanViewModel2 : SavingPlanViewModel2
    /**
     * Activity-scoped, so savingPlanResponse is the same object the edit, withdraw and auto-save
     * screens opened from here read and change. It is assigned in onViewCreated when the binding
     * has no view model yet, and every later method reads it.
     */
    private lateinit var savingGlobalPlanViewModel: SavingPlanViewModel
    /**
     * Read only by the withdraw handler, where true sends mutual funds to the pending-plan
     * withdraw destination instead of the normal one.
     */
    var pendingPlan:Boolean = false

    /**
     * Supplies amount, frequency, date and mandate to the reminder banner's auto-save setup. While
     * it is null, a banner tap only logs the event.
     */
    var dataSource : PlanDetailsResult? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val _activity = requireActivity()
        // The callback is tied to this fragment's lifecycle, so while the fragment is alive,
        // system back runs navigateBack instead of the default back handling.
        _activity.onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                navigateBack()
            }
        })
    }

    /**
     * Android calls this only after setHasOptionsMenu(true), which updatePlanHeader calls for
     * active, non-INITIATED plans.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_saving_plan_details, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_saving_plan_details, container, false)
    }

    /**
     * Serves both the activity options menu and the toolbar menu, since updatePlanHeader routes
     * toolbar clicks here. It returns true for the four handled ids even when a destination check
     * skips navigation; any other id goes to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId){
            R.id.action_auto_save -> {
                if(isCurrentDestination(R.id.savingPlanDetailsFragment) || isCurrentDestination(R.id.fragmentSavingPlanDetails2)){
                    // Clears the shared auto-save amount and date before opening the flow, so the
                    // next screen reads empty values from the shared view model.
                    savingGlobalPlanViewModel.setAutoSaveAmount("")
                    savingGlobalPlanViewModel.setAutoSaveDate("")
                    findNavController().navigate(SavingPlanNavDirections.actionToAutoSave())
                }

            }
            R.id.action_edit_plan -> {
                // Logs the whole plan at error level on every tap of the edit item.
                Log.e("ItemX",savingGlobalPlanViewModel.savingPlanResponse.toString());
                val savingPlanResponse = savingGlobalPlanViewModel.savingPlanResponse;
                // With no plan in the view model, the tap does nothing. Otherwise isMutualFund
                // chooses between the two editors.
                if(savingPlanResponse !== null){
                    if(isCurrentDestination(R.id.savingPlanDetailsFragment) || isCurrentDestination(R.id.fragmentSavingPlanDetails2)){
                        if(savingPlanResponse.isMutualFund){
                            findNavController().navigate(SavingPlanNavDirections.actionToEditMutualFundPlan())
                        }else{
                            findNavController().navigate(SavingPlanNavDirections.actionToEditPlan())
                        }
                    }
                }

            }
            R.id.action_withdraw_money -> {
                // Withdraw works only from the first details destination, not from
                // fragmentSavingPlanDetails2. The event is tracked before a route is chosen.
                if(isCurrentDestination(R.id.savingPlanDetailsFragment)){
                    eventTracker().trackEvent("Withdraw money clicked", JSONObject())
                    // Three routes: mutual fund with pendingPlan, mutual fund without it, and
                    // every other plan. schemeType is lateinit, so this relies on updatePlanHeader
                    // having set it.
                    if (schemeType == "mutualfunds")
                        if(pendingPlan)
                            findNavController().navigate(SavingPlanNavDirections.actionToWithdrawPendingMutualFund())
                        else
                            findNavController().navigate(SavingPlanNavDirections.actionToWithdrawMutualFund())
                    else
                        findNavController().navigate(SavingPlanNavDirections.actionToWithdraw())
                }
            }
            R.id.action_close_plan ->{
                if(isCurrentDestination(R.id.savingPlanDetailsFragment)){
                    if (schemeType == "mutualfunds"){
                        // Mutual funds with auto-save on get a confirmation dialog before the
                        // close screen; without auto-save they go straight there. The !! requires
                        // a loaded plan.
                        if (savingGlobalPlanViewModel.savingPlanResponse!!.isAutoSaveOpted) {
                            showClosePlanConfirmation()
                        } else {
                            findNavController().navigate(SavingPlanNavDirections.actionToCloseMutualFundPlan())
                        }
                    } else {
                        findNavController().navigate(SavingPlanNavDirections.actionToClosePlan())
                    }
                }

            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shares the activity's SavingPlanViewModel2, so its fetched plan state outlives this
        // fragment's view.
        savingPlanViewModel2 = ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel2::class.java)
        val binding = FragmentSavingPlanDetailsBinding.bind(view)
        val toolbar = binding.toolbar
        // The toolbar arrow and the system back button both end in navigateBack.
        toolbar.navigationIcon = ContextCompat.getDrawable(toolbar.context, R.drawable.ic_arrow_back_white)
        toolbar.setNavigationOnClickListener {
            navigateBack()
        }
        // Lets layout expressions call members of this fragment.
        binding.fragment = this
        if(binding.viewModel == null) {
            ViewModelProviders.of(requireActivity()).get(SavingPlanViewModel::class.java).apply {
                savingGlobalPlanViewModel = this
                binding.viewModel = this
            }
        }
        // The flag is a field, so it survives view recreation. After the first jump, returning
        // from auto-save does not open it again. Example: type "auto_save" with plan.id "" and
        // planId "p1" navigates with "p1". A non-empty plan.id is used in preference to planId.
        if(autoSaveNavPending && (isCurrentDestination(R.id.savingPlanDetailsFragment) || isCurrentDestination(R.id.fragmentSavingPlanDetails2))){
            if(navArgs.type == "auto_save"){
                val planId = if (!navArgs.plan?.id.isNullOrEmpty()) navArgs.plan?.id else navArgs.planId
                findNavController().navigate(SavingPlanNavDirections.actionToAutoSave(navArgs.type, planId))
                autoSaveNavPending = false
            }
        }

        // loadPlanDetails, which copies navArgs.plan into the view model, runs further below. On a
        // first visit with an empty view model, this fetch is skipped, and only a plan already
        // held by the activity is fetched here.
        val nplan = savingGlobalPlanViewModel.savingPlanResponse
        if (nplan?.id != null)
            savingPlanViewModel2.fetchPlan(savingGlobalPlanViewModel.savingPlanResponse?.id!!)
        // If planState() returns null, no observer is registered.
        savingPlanViewModel2.planState()?.observe(viewLifecycleOwner, { state -> state?.handle { updatePlanHeader() } })

        // Opens the second details destination with the plan id and a pending flag of false. With
        // no plan loaded, the tap does nothing.
        requireView().findViewById<LinearLayout>(R.id.layoutPlanHead).setOnClickListener {
            Log.e("FragmentName", "SavingPlanDetailsFragment")
            savingGlobalPlanViewModel.savingPlanResponse?.let { plan ->
                val bundle = createBundle("key_plan_id" to plan.id, "key_is_pending_plan" to false)
                navController().navigate(R.id.fragmentSavingPlanDetails2, bundle, null)
            }
        }

        // A null plan counts as a mutual fund here, so the transaction area starts hidden.
        // updatePlanHeader later shows or hides it again based on inProgressMessage.
        requireView().findViewById<LinearLayout>(R.id.transactionLayout).showIf(!(savingGlobalPlanViewModel.savingPlanResponse?.isMutualFund ?: true))

        // The banner tap is logged first. Navigation happens only when dataSource is set; the true
        // and false arguments are passed as fixed values.
        requireView().findViewById<RelativeLayout>(R.id.vgReminder).setOnClickListener {
            savingPlanTracker().logEvent("MF - auto save banner tapped (MF details screen)")
            dataSource?.let { details ->
                navController().navigate(
                    SavingPlanNavDirections.actionToAutoSaveSetup(
                        details.amount().toString(),
                        details.frequency(),
                        details.date(),
                        true,
                        savingGlobalPlanViewModel.savingPlanResponse?.neoSavingPlanName,
                        false,
                        details.mandate()
                    )
                )
            }
        }
        observeAutoSave()

        // Both preference flags are cleared before onMilestoneReached runs. The cleared milestone
        // flag keeps updatePlanHeader and onTransactionsLoaded from triggering the milestone a
        // second time.
        if (appPreferences().isPlanRefreshPending()) {
            appPreferences().setPlanRefreshPending(false)
            appPreferences().setMilestoneCheckPending(false)
            savingGlobalPlanViewModel.onMilestoneReached()
        }

        // Runs before the observers below are registered and calls updatePlanHeader synchronously,
        // so the screen first shows the argument plan and later redraws when loaded data arrives.
        loadPlanDetails()

        // Plan details and add-money results redraw the whole header. Auto-save updates and
        // recurrence changes below redraw only the banner.
        observeData(savingGlobalPlanViewModel.planDetailsState()) { it?.handle { updatePlanHeader() } }

        observeData(savingGlobalPlanViewModel.schemeDetailsState()) { it?.handle { details -> bindSchemeName(details) } }

        observeData(savingGlobalPlanViewModel.transactionsState()) { it?.handle { list -> onTransactionsLoaded(list) } }

        observeData(savingGlobalPlanViewModel.addMoneyState()) { it?.handle { updatePlanHeader() } }

        observeData(savingGlobalPlanViewModel.autoSaveUpdateState()) { it?.handle { updateAutoSaveSection() } }

        observeData(savingGlobalPlanViewModel.recurrenceState()) { it?.handle { updateAutoSaveSection() } }
    }

    /**
     * Full redraw from savingPlanResponse, called many times. Listeners are reassigned on every
     * call, and menu inflation is guarded so repeated calls do not add the menu twice. A null plan
     * leaves most views unchanged but still sets schemeType.
     */
    private fun updatePlanHeader() {
        // A null plan or a non-mutual-fund plan gives "savings". The withdraw, close and add-money
        // handlers compare against "mutualfunds".
        schemeType = if (savingGlobalPlanViewModel.savingPlanResponse?.isMutualFund == true) "mutualfunds" else "savings"
        val savingPlanStatus = savingGlobalPlanViewModel.savingPlanResponse?.status
        // Shown on every redraw, then hidden again near the end for INITIATED or inactive plans.
        requireView().findViewById<RelativeLayout>(R.id.layoutAutoSave).show()

        // The second argument is true for the five finished statuses SUCCESS, REDEEMED, CANCELLED,
        // EXPIRED and ACHIEVED, the same set that selects the disabled progress bar below.
        requireView().findViewById<AppCompatImageView>(R.id.ivSavingPlanImage).loadImage(savingGlobalPlanViewModel.savingPlanResponse?.imgUrl, savingPlanStatus == "SUCCESS" || savingPlanStatus == "REDEEMED" || savingPlanStatus == "CANCELLED" || savingPlanStatus == "EXPIRED" || savingPlanStatus == "ACHIEVED")

        // The flag is consumed here even when there is no plan or no milestone. Only reachStatus
        // REACHED_50_PER or REACHED_100_PER triggers onMilestoneReached.
        if (appPreferences().isMilestoneCheckPending()) {
            appPreferences().setMilestoneCheckPending(false)
            savingGlobalPlanViewModel.savingPlanResponse?.let {
                myPlan ->
                if(myPlan.reachStatus != null){
                    if(myPlan.reachStatus == "REACHED_50_PER" || myPlan.reachStatus == "REACHED_100_PER"){
                        savingGlobalPlanViewModel.onMilestoneReached()
                    }
                }
            }

        }

        // Goal plans (Save-for-Something and Mutual Funds) show the balance with "/ target" beside
        // it. Other types show the balance plus a space and the word "saved". Example: balance 500
        // and target 2000 give the formatted 500 and "/ " followed by the formatted 2000.
        requireView().findViewById<TextView>(R.id.tvProgressAmount).text = if (savingGlobalPlanViewModel.savingPlanResponse?.planType == "Save-for-Something Plan" || savingGlobalPlanViewModel.savingPlanResponse?.planType == "Mutual Funds") {
            requireView().findViewById<TextView>(R.id.tvPlanGoal).text = "/ " + savingGlobalPlanViewModel.savingPlanResponse?.let { j ->
                "%s".format(j.targetAmount.formatAmount())
            }
            "%s".format(savingGlobalPlanViewModel.savingPlanResponse?.let {
                    j ->
                j.neoSavingPlanBalance.formatAmount()
            })
        } else {
            requireView().findViewById<TextView>(R.id.tvPlanGoal).text = "saved"
            "%s".format(savingGlobalPlanViewModel.savingPlanResponse?.let {
                    j ->
                j.neoSavingPlanBalance.formatAmount()
            }) + " "
        }

        requireView().findViewById<TextView>(R.id.text_view_return_value).text = "${savingGlobalPlanViewModel.savingPlanResponse?.let { j -> j.returns.formatAmount() }} returns earned so far"

        // A missing returns value counts as 0.0 and gets the non-negative color. Only values below
        // zero use the other color.
        if((savingGlobalPlanViewModel.savingPlanResponse?.returns ?: 0.0) < 0){
            requireView().findViewById<TextView>(R.id.text_view_return_value).setTextColor(Color.parseColor("#F77575"));
        }else{
            requireView().findViewById<TextView>(R.id.text_view_return_value).setTextColor(Color.parseColor("#00C377"));
        }

        // Cancelled plans hide both the amount and the goal text.
        requireView().findViewById<TextView>(R.id.tvProgressAmount).showIf(savingGlobalPlanViewModel.savingPlanResponse?.status != "CANCELLED")

        requireView().findViewById<TextView>(R.id.tvPlanGoal).showIf(savingGlobalPlanViewModel.savingPlanResponse?.status != "CANCELLED")

        // Starts empty and is assigned only in the second subtitle pass. There, the else branch
        // returns it unchanged, so active plans keep the first-pass subtitle.
        var displayString:CharSequence = ""
        savingGlobalPlanViewModel.savingPlanResponse?.let {
            // formatDate converts between the two patterns. In date patterns, '' stands for a
            // literal apostrophe.
            val maturityDate = it.maturityDate?.formatDate("dd/MM/yyyy", "dd MMM ''yy")
            requireView().findViewById<TextView>(R.id.tvTitle).text = it.neoSavingPlanName
            // First subtitle pass, by status. COMPLETED also sends the plan to analytics on every
            // redraw. Any other status shows fixed text for Piggy bank, otherwise "Need to save"
            // with the target, plus the maturity date when one exists.
            requireView().findViewById<TextView>(R.id.tvSubTitle).text =
                when(it.status) {
                    "ACHIEVED" -> {
                        "Plan completed on $maturityDate | Savings transferred to your account"
                    }
                    "CANCELLED" -> {

                        "Plan closed on ${it.getIWishCloseDateString()} | Savings transferred to your account"
                    }
                    "EXPIRED" -> {
                        "Plan expired on $maturityDate | Savings transferred to your account"
                    }
                    "COMPLETED" -> {
                        analyticsTracker().trackPlans(arrayListOf(it))
                        "100% of the target amount saved."
                    }
                    else -> {
                        if(savingGlobalPlanViewModel.savingPlanResponse?.planType == "Piggy bank") ("Just save without any goal in mind") else
                            if (it.maturityDate.isNullOrEmpty()) {
                                "Need to save ${it.targetAmount.formatAmount()}"
                            } else {
                                "Need to save ${it.targetAmount.formatAmount()} by $maturityDate"
                            }
                    }
                }

            // Compares rounded-up values. Example: target 1000.0 and balance 999.2 both round up
            // to 1000, so a mutual fund shows the target-achieved text.
            if(it.planType == "Mutual Funds" &&  (ceil(it.targetAmount) == ceil(it.neoSavingPlanBalance))){
                requireView().findViewById<TextView>(R.id.tvSubTitle).text = "Target amount has been achieved | You can continue saving or withdraw your money"
            }

            // The transaction area shows only for non-mutual-fund plans with a non-empty
            // inProgressMessage; a null message writes empty text.
            requireView().findViewById<LinearLayout>(R.id.transactionLayout).showIf(!it.inProgressMessage.isNullOrEmpty() && !it.isMutualFund)
            requireView().findViewById<TextView>(R.id.tvTransactionDetails).text = it.inProgressMessage ?: ""
        }

        savingGlobalPlanViewModel.savingPlanResponse?.let { j ->

            if(j.planType == "Financial Freedom Plan") {
                // Financial Freedom plans overwrite the subtitle with the monthly target truncated
                // to a whole number. Example: 2500.75 becomes 2500 before formatting, and a
                // missing value shows 0.
                requireView().findViewById<TextView>(R.id.tvSubTitle).text = "Save ".plus((savingGlobalPlanViewModel.savingPlanResponse?.monthlyTargetAmount ?: 0.0).toInt().formatAmount()).plus(" every month")

                savingGlobalPlanViewModel.savingPlanResponse?.let { p ->
                    requireView().findViewById<LinearLayout>(R.id.transactionLayout).showIf(!p.inProgressMessage.isNullOrEmpty() && !p.isMutualFund)
                    requireView().findViewById<TextView>(R.id.tvTransactionDetails).text = p.inProgressMessage ?: ""
                }

            }
        }

        // A Switch toggles its checked state before this listener runs. Mutual funds ignore that
        // state: if opted in, a confirmation dialog opens; if not, the toggle is logged and the
        // mutual-fund auto-save screen opens with siAmount. Other plans follow the new checked
        // state.
        requireView().findViewById<Switch>(R.id.switchAutoSave).setOnClickListener{
            val plan = savingGlobalPlanViewModel.savingPlanResponse
            if (plan != null && plan.isMutualFund) {
                if (savingGlobalPlanViewModel.savingPlanResponse!!.isAutoSaveOpted) {
                    showDisableAutoSaveConfirmation()
                } else {
                    if (!savingGlobalPlanViewModel.savingPlanResponse!!.isAutoSaveOpted) {
                        savingPlanTracker().logPlanEvent("MF - auto save toggle ON", savingGlobalPlanViewModel.savingPlanResponse, -1, -1)
                    }
                    navController().navigate(SavingPlanNavDirections.actionToMutualFundAutoSave(savingGlobalPlanViewModel.savingPlanResponse!!.siAmount.toString()))
                }
            } else {
                // Checked after the tap opens auto-save setup with cleared amount and date.
                // Unchecked opens the disable screen. Both happen only from either details
                // destination.
                val isSwitchChecked = requireView().findViewById<Switch>(R.id.switchAutoSave).isChecked
                if(isCurrentDestination(R.id.savingPlanDetailsFragment) || isCurrentDestination(R.id.fragmentSavingPlanDetails2)) {
                    if (isSwitchChecked){
                        savingGlobalPlanViewModel.setAutoSaveAmount("")
                        savingGlobalPlanViewModel.setAutoSaveDate("")
                        navController().navigate(SavingPlanNavDirections.actionToAutoSave())
                    }else{
                        navController().navigate(SavingPlanNavDirections.actionToDisableAutoSave())
                    }
                }
            }
        }

        savingGlobalPlanViewModel.savingPlanResponse ?.let {
            val maturityDate = it.maturityDate?.formatDate("dd/MM/yyyy", "dd MMM ''yy")
            // The second subtitle pass. Cancelled mutual funds show lastModifiedDate and other
            // cancelled plans show iWishCloseDateString. Expired plans show the formatted
            // maturityDate here.
            displayString = when(it.status) {
                "ACHIEVED" -> {
                    "Plan completed on $maturityDate | Savings transferred to your account"
                }
                "CANCELLED" -> {
                    "Plan closed on ${if(it.planType == "Mutual Funds") it.getLastModifiedDate() else it.getIWishCloseDateString()} | ${if(it.planType == "Mutual Funds") "Money will be transferred to your account" else "Savings transferred to your account"}"
                }
                "EXPIRED" -> {
                    "Plan expired on $maturityDate | Savings transferred to your account"
                }
                "COMPLETED" -> {
                    "100% of the target amount saved."
                }

                else ->
                    if(it.isDismissed){
                        "Plan dismissed on ${it.getLastModifiedDate()} "
                    } else {
                        displayString
                    }
            }
            // Only a non-empty second-pass string replaces the subtitle. Finished and dismissed
            // plans therefore lose the first-pass text, including the mutual-fund target-achieved
            // line. Example: a CANCELLED mutual fund shows its last-modified date and the transfer
            // notice.
            if (displayString.isNotEmpty()){
                requireView().findViewById<TextView>(R.id.tvSubTitle).text = displayString
            }
        }

        // The same lazy adapter instance is set again on every redraw.
        requireView().findViewById<RecyclerView>(R.id.rvTransactions).adapter = planTransactionsAdapter

        // Pull-to-refresh reloads the plan. onTransactionsLoaded turns the spinner off when the
        // new list arrives.
        requireView().findViewById<SwipeRefreshLayout>(R.id.transactionRefreshLayout).setOnRefreshListener {
            loadPlanDetails()
        }

        // Percent of target, truncated. Example: 250 of 1000 gives 25. Piggy bank always shows
        // 100. For other types, a positive balance that rounds down to 0, such as 3 of 1000, is
        // raised to 1 so the bar is not empty.
        savingGlobalPlanViewModel.savingPlanResponse?.let { it0 ->
            var progress =
                ((it0.neoSavingPlanBalance / it0.targetAmount) * 100).toInt()!!
            if(it0.planType == "Piggy bank") {
                progress = 100
            }else{
                if(progress == 0 && it0.neoSavingPlanBalance > 0)
                    progress = 1
            }
            requireView().findViewById<ProgressBar>(R.id.pbSaveProgress).progress = progress
            requireView().findViewById<ProgressBar>(R.id.pbDisabledPlanProgress).progress = progress
            // For the three goal types, exactly one bar is visible: the active bar for unfinished
            // statuses and the disabled bar for the five finished ones. Every other plan type
            // hides both.
            requireView().findViewById<ProgressBar>(R.id.pbSaveProgress).showIf((it0.planType == "Save-for-Something Plan" || it0.planType == "Mutual Funds" || it0.planType == "Piggy bank") && (savingPlanStatus != "SUCCESS" && savingPlanStatus != "REDEEMED" && savingPlanStatus != "CANCELLED" && savingPlanStatus != "EXPIRED" && savingPlanStatus != "ACHIEVED"))
            requireView().findViewById<ProgressBar>(R.id.pbDisabledPlanProgress).showIf((it0.planType == "Save-for-Something Plan" || it0.planType == "Mutual Funds" || it0.planType == "Piggy bank") && (savingPlanStatus == "SUCCESS" || savingPlanStatus == "REDEEMED" || savingPlanStatus == "CANCELLED" || savingPlanStatus == "EXPIRED" || savingPlanStatus == "ACHIEVED"))
        }

        // INITIATED plans show the activate label; every other status, or no plan, shows the
        // add-money label.
        requireView().findViewById<TextView>(R.id.tvAddMoney).text =if (savingGlobalPlanViewModel.savingPlanResponse?.status != "INITIATED") getString(
            R.string.add_money_plus
        ) else getString(R.string.activate)

        // False for the six closed or pending statuses and for a missing or dismissed plan.
        // Example: a savings plan with balance 2000 and target 2000 gives false, while a mutual
        // fund with the same numbers gives true.
        val canAddMoney = if (savingPlanStatus != "CANCELLED" && savingPlanStatus != "EXPIRED" && savingPlanStatus != "REDEEMED" && savingPlanStatus != "COMPLETED" && savingPlanStatus != "CREATE_INITIATED" && savingPlanStatus != "DELETE_INITIATED") {
            val plan = savingGlobalPlanViewModel.savingPlanResponse
            if (plan != null && !plan.isDismissed) {
                val balance: Number = savingGlobalPlanViewModel.savingPlanResponse?.neoSavingPlanBalance ?: 0
                val target: Number = savingGlobalPlanViewModel.savingPlanResponse?.targetAmount ?: 0
                // A plan that reached its target can still be topped up only when it is a mutual fund
                if (balance == target) savingGlobalPlanViewModel.savingPlanResponse!!.isMutualFund else true
            } else {
                false
            }
        } else {
            false
        }
        requireView().findViewById<TextView>(R.id.tvAddMoney).showIf(canAddMoney)

        // Only from the first details destination. Mutual funds open their add-money screen,
        // INITIATED plans open activation with "CREATE", and everything else opens the regular
        // add-money screen.
        requireView().findViewById<TextView>(R.id.tvAddMoney).setOnClickListener {
            if (isCurrentDestination(R.id.savingPlanDetailsFragment)) {
                if (schemeType == "mutualfunds") {
                    navController().navigate(SavingPlanNavDirections.actionToMutualFundAddMoney(false, ""))
                } else if (savingGlobalPlanViewModel.savingPlanResponse?.status == "INITIATED") {
                    navController().navigate(SavingPlanNavDirections.actionToActivatePlan("CREATE"))
                } else {
                    navController().navigate(SavingPlanNavDirections.actionToAddMoney(false, ""))
                }
            }
        }

        // The menu appears only for active plans past INITIATED. Otherwise the auto-save banner is
        // hidden, though updateAutoSaveSection still sets its contents below.
        if(savingGlobalPlanViewModel.savingPlanResponse?.status != "INITIATED"  && savingGlobalPlanViewModel.savingPlanResponse?.active == true) {

            // The findItem check keeps repeated redraws from inflating the same menu into the
            // toolbar again.
            if(requireView().findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_edit_plan) == null ){
                requireView().findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.menu_saving_plan_details)
                // Toolbar clicks reuse the options-menu handler, so both menus share one set of
                // destination checks.
                requireView().findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener {
                        menuItem -> onOptionsItemSelected(menuItem)
                }

                // Withdraw is offered only for mutual funds.
                requireView().findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_withdraw_money).isVisible = savingGlobalPlanViewModel.savingPlanResponse?.isMutualFund == true

                // A missing tenure counts as "0". The strings must be numeric, because toInt
                // throws NumberFormatException otherwise.
                val numYears = (savingGlobalPlanViewModel.savingPlanResponse?.tenureYears ?: "0").toInt()
                val numMonths = (savingGlobalPlanViewModel.savingPlanResponse?.tenureMonths ?: "0").toInt()

                // Enables the onCreateOptionsMenu call that inflates the same menu into the
                // activity options menu.
                setHasOptionsMenu(true)
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.layoutAutoSave).showIf(false)
        }

        updateAutoSaveSection()
    }

    /**
     * Seeds the shared view model with the argument plan only when it holds none, so a plan
     * already changed by another screen is kept.
     */
    private fun loadPlanDetails() {
        if (savingGlobalPlanViewModel.savingPlanResponse == null) {
            savingGlobalPlanViewModel.savingPlanResponse = navArgs.plan
        }

        // A non-blank planId argument wins; otherwise the plan's id is used, and "" when both are
        // missing. Example: planId "" and plan.id "abc" load "abc".
        val id = if (!navArgs.planId.isNullOrBlank()) {
            navArgs.planId ?: ""
        } else {
            savingGlobalPlanViewModel.savingPlanResponse?.let { j -> j.id ?: "" } ?: ""
        }

        savingGlobalPlanViewModel.loadPlan(id)

        // Redraws right away from whatever plan is held, before the load reports back.
        updatePlanHeader()

        // Each true value reloads the same id, then sets the flag back to false so the reload is
        // not repeated.
        savingGlobalPlanViewModel.refreshRequired().observe(viewLifecycleOwner){
                isUpdate ->
            if(isUpdate){
                savingGlobalPlanViewModel.loadPlan(id)
                savingGlobalPlanViewModel.setRefreshRequired(false)
            }

        }


    }

    private fun observeAutoSave() {
        // Auto-save state changes redraw only the banner, not the whole header.
        observeData(savingGlobalPlanViewModel.autoSaveState()) { it?.handle { updateAutoSaveSection() } }
    }

    /**
     * Confirm logs the event and asks the view model to disable auto-save. Cancel redraws the
     * banner, which resets the already-toggled switch to the stored isAutoSaveOpted.
     */
    private fun showDisableAutoSaveConfirmation() {
       DialogUtils.showConfirmation(
            "Are you sure you want to disable auto-save?",
            "Auto-save is the best way to achieve your goals. More than 90% of users who use auto-save achieve their target amount on time.",
            {
                savingPlanTracker().logPlanEvent("MF - auto save close", savingGlobalPlanViewModel.savingPlanResponse)
                savingGlobalPlanViewModel.disableAutoSave()
            },
            {
                updateAutoSaveSection()
            },
            "Confirm",
            "Cancel",
            context)
    }

    /**
     * Confirm opens the mutual-fund close screen; cancel does nothing.
     */
    private fun showClosePlanConfirmation() {
        DialogUtils.showConfirmation("Are you sure?", "With auto-save enabled you're on track to achieve your target amount, are you sure you want to close your plan?",  {
            navController().navigate(SavingPlanNavDirections.actionToCloseMutualFundPlan())
        }, {
        },  "Confirm",
            "Cancel",
            context)
    }

    /**
     * Redraws the banner from the held plan. A null plan leaves it untouched. The switch is set
     * from isAutoSaveOpted on every call, which also undoes a toggle that did not change the plan.
     */
    private fun updateAutoSaveSection() {

        val savingGlobalPlanResponse = savingGlobalPlanViewModel.savingPlanResponse
        if(savingGlobalPlanResponse != null) {
            // siFrequency "1" gives daily text, "7" names the weekday from weekDay, and "30"
            // passes siDate to toOrdinal, with a missing siDate passed as 0. Any other code gives
            // empty text.
            val autoSaveDetails = "" +
                    when (savingGlobalPlanResponse.siFrequency) {
                        "1" -> {
                            "Saving ${savingGlobalPlanResponse.siAmount.formatAmount()} daily"
                        }
                        "7" -> {
                            "Saving ${savingGlobalPlanResponse.siAmount.formatAmount()} every " + "${WeekDays.nameOf(savingGlobalPlanResponse.weekDay)}"
                        }
                        "30" -> {
                            "Saving ${savingGlobalPlanResponse.siAmount.formatAmount()} on ${(savingGlobalPlanResponse.siDate ?: "0").toInt().toOrdinal()} every month"
                        }
                        else -> ""
                    }

            val isAutoSaveOpted = savingGlobalPlanResponse.isAutoSaveOpted
            requireView().findViewById<Switch>(R.id.switchAutoSave).isChecked = isAutoSaveOpted

            val backgroundColor: Int
            val textColor: Int

            // Opted in: edit link visible, white background, black text and the schedule line. Not
            // opted in: link hidden, blue background, white text and a prompt that differs for
            // mutual funds.
            if (isAutoSaveOpted) {
                requireView().findViewById<TextView>(R.id.tvEditAutoSave).show()
                backgroundColor = R.color.white.toColor(resources)
                textColor = R.color.black.toColor(resources)
                requireView().findViewById<TextView>(R.id.tvAutoSaveText).text = autoSaveDetails
            } else {
                requireView().findViewById<TextView>(R.id.tvEditAutoSave).hide()

                backgroundColor =
                    R.color.bottomNavigationBarColorBlue.toColor(resources)
                textColor = R.color.white.toColor(resources)
                requireView().findViewById<TextView>(R.id.tvAutoSaveText).text =
                    if (savingGlobalPlanResponse.isMutualFund) "90% of users who enable auto save reach their goals." else "Setup a personalized auto saving system"
            }

            requireView().findViewById<RelativeLayout>(R.id.layoutAutoSave)
                .setBackgroundColor(backgroundColor)

            requireView().findViewById<TextView>(R.id.tvAutoSaveTitle)
                .setTextColor(textColor)

            requireView().findViewById<TextView>(R.id.tvAutoSaveText)
                .setTextColor(textColor)

            // The edit link always uses the blue color, whatever the banner state.
            val color = R.color.bottomNavigationBarColorBlue.toColor(resources);

            requireView().findViewById<TextView>(R.id.tvEditAutoSave)
                .setTextColor(color)

            requireView().findViewById<TextView>(R.id.tvEditAutoSave)
                .setOnClickListener {
                    // Mutual funds navigate only when auto-save is on; other plans always open
                    // auto-save setup. In every case, the shared amount and date are cleared after
                    // the navigate call.
                    if(isCurrentDestination(R.id.savingPlanDetailsFragment) || isCurrentDestination(R.id.fragmentSavingPlanDetails2)){
                        if (savingGlobalPlanViewModel.savingPlanResponse!!.isMutualFund){
                            if(savingGlobalPlanViewModel.savingPlanResponse!!.isAutoSaveOpted)
                                navController().navigate(SavingPlanNavDirections.actionToMutualFundAutoSave(savingGlobalPlanViewModel.savingPlanResponse!!.siAmount.toString()))
                        }else{
                            navController().navigate(SavingPlanNavDirections.actionToAutoSave())
                        }
                        savingGlobalPlanViewModel.setAutoSaveAmount("")
                        savingGlobalPlanViewModel.setAutoSaveDate("")
                    }

                }
        }

    }

    private fun bindSchemeName(it: PlanDetailsModel?) {
        // With null details or no scheme info, the scheme name view gets null text and shows
        // nothing.
        requireView().findViewById<TextView>(R.id.tvPlanName).text = it?.schemeInfo?.schemeName
    }

    /**
     * Fills the list and stops the refresh spinner. The milestone flag is consumed here even for
     * an empty list, and onMilestoneReached runs only when the first row's viewType() is 2.
     */
    fun onTransactionsLoaded(it: List<TransactionItem>) {
        planTransactionsAdapter.updateData(it)
        requireView().findViewById<SwipeRefreshLayout>(R.id.transactionRefreshLayout).isRefreshing = false
        if (appPreferences().isMilestoneCheckPending()) {
            appPreferences().setMilestoneCheckPending(false)
            if (it.isNotEmpty() && it[0].viewType() == 2) {
                savingGlobalPlanViewModel.onMilestoneReached()
            }
        }
    }

    private fun navigateBack() {
        // Clears the shared transactions state before finishing the activity with its return
        // transition. With no activity attached, only the reset happens.
        savingGlobalPlanViewModel.transactionsState().reset()
        activity?.supportFinishAfterTransition()
    }
}
