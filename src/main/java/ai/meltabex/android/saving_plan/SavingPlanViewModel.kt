package ai.meltabex.android.saving_plan

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.data.model.SavingPlanRequest
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.data.neo_saving_plan.SavingCategory
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.main.data.plan.PlanDetails
import ai.meltabex.android.common.model.PlanDetailsModel
import ai.meltabex.android.common.model.TransactionItem
import app.core.main.data.plan.PlanDetails2
import app.core.main.ui.savingplan.AmountDetail
import app.shared.core.data.model.InvestmentResponse
import ai.meltabex.android.data.savingpath.SavingPathResponse

/** A value handed out once: [handle] runs only for the first caller. */
class Event<out T>(private val content: T) {
    private var handled = false

    fun handle(block: (T) -> Unit) {
        if (!handled) { handled = true; block(content) }
    }

    /** Hands [content] to a listener as it is (a plan result or an update). */
    fun addListener(listener: (T) -> Unit) = listener(content)
}

/**
 * The state of the saving-plan screens of one activity: the plan list and its routing flags,
 * and the plan being created (template, category, duration, details).
 */
class SavingPlanViewModel(application: Application) : AndroidViewModel(application) {

    private val repo by lazy { SavingPlanRepository((application as MeltabexNeobankApplication).serviceProvider) }

    // Set from SavingPlanActivityArgs.
    var title: String? = null; private set
    var goalType: String? = null; private set
    var amount: Int = 0; private set
    var plan: NeoSavingPlanResponse? = null; private set
    fun setTitle(value: String?) { title = value }
    fun setGoalType(value: String?) { goalType = value }
    fun setAmount(value: Int) { amount = value }
    fun setPlan(value: NeoSavingPlanResponse?) { plan = value }

    /** A screen that wants the back press first sets this; true = consumed. */
    var backHandler: (() -> Boolean)? = null
    fun handleBackPress() = backHandler?.invoke() ?: false

    // The list's routing flags.
    var savingCategory: SavingCategory? = null
    var customSavingCategory: String? = null
    var returnSavingPlan: NeoSavingPlanResponse? = null
    var savingPlanResponse: NeoSavingPlanResponse? = null
    var navigateReturnPlanToNeoSaving = false
    var refreshOpenInMe = false
    var refreshListScreenAfter = false
    var openInEditMode = false
    var currentPlanId: String? = null
    var jwtToken = ""
    var goToFeed = false
    var deepLinkPlanId: String? = null
    var shouldScrollDown = false

    private val savingPlans = MutableLiveData<Resource<List<NeoSavingPlanResponse>>?>()
    fun savingPlans(): LiveData<Resource<List<NeoSavingPlanResponse>>?> = savingPlans
    fun loadSavingPlans() = Resource.load(savingPlans) { repo.plans() }

    // Creating a plan.
    private var preselected: SavingCategory? = null
    fun preselectedCategory() = preselected
    fun setCategoryRes(category: SavingCategory?) { preselected = category }

    var planTemplate: PlanDetails2? = null
    /** The plan being created; a new one starts at the template's target amount. */
    var planDetails = PlanDetails()
        set(value) { field = value.also { if (it.amount == 0) it.amount = planTemplate?.amount ?: 0 } }
    private val request = SavingPlanRequest()
    fun savingPlanRequest() = request
    private var duration: AmountDetail? = null
    fun selectedDuration() = duration
    fun setSavingDuration(value: AmountDetail?) { duration = value }
    private var loading = false
    fun setLoading(value: Boolean) { loading = value }
    private var onboarding = false
    fun setFromOnboarding(value: Boolean) { onboarding = value }
    private var openEnded = false
    fun setOpenEnded(value: Boolean) { openEnded = value }
    fun setTargetAmount(value: String) { planDetails.amount = value.toIntOrNull() ?: 0 }

    private val financialFreedomPlan = MutableLiveData<Event<PlanDetails2>?>()
    private val customPlan = MutableLiveData<Event<PlanDetails2>?>()
    fun financialFreedomPlanResult(): LiveData<Event<PlanDetails2>?> = financialFreedomPlan
    fun customPlanResult(): LiveData<Event<PlanDetails2>?> = customPlan
    private val templates = MutableLiveData<Resource<List<PlanDetails2>>?>()

    /** Loads the plan templates and hands out the financial freedom and the custom one. */
    fun fetchPlans() {
        templates.observeForever { rs ->
            rs?.data?.forEach {
                if (it.type == "FINANCIAL_FREEDOM") financialFreedomPlan.value = Event(it) else {
                    customPlan.value = Event(it)
                    // The create flow moves on before the templates arrive: the custom plan is its template.
                    if (planTemplate == null) { planTemplate = it; if (planDetails.amount == 0) planDetails.amount = it.amount }
                }
            }
        }
        Resource.load(templates) { repo.templates() }
    }

    private val categories = MutableLiveData<Resource<List<SavingCategory>>?>()
    fun savingCategories(): LiveData<Resource<List<SavingCategory>>?> = categories
    fun loadSavingCategories() = Resource.load(categories) { repo.categories() }

    val planResult = MutableLiveData<Event<Resource<NeoSavingPlanResponse>>?>()
    val updates = MutableLiveData<Event<PlanDetails>?>()
    fun refreshPlan() { updates.value = Event(planDetails) }

    /** Creates the plan on the backend from [planDetails], titled and categorised as chosen. */
    fun persistPlan() {
        val details = planDetails
        if (details.name.isEmpty() || request.title.isNotEmpty()) details.name = request.title
        details.code = details.code.ifEmpty { request.categoryId ?: savingCategory?.id.orEmpty() }
        val result = MutableLiveData<Resource<NeoSavingPlanResponse>?>()
        result.observeForever { rs ->
            if (rs == null || rs.status == Resource.Status.LOADING) return@observeForever
            rs.data?.let { savingPlanResponse = it }
            planResult.value = Event(rs)
        }
        Resource.load(result) { repo.create(details) }
    }

    private val category = MutableLiveData<Resource<SavingCategory>?>()
    fun categoryResult(): LiveData<Resource<SavingCategory>?> = category
    fun loadCategory() = Resource.load(category) { savingCategory ?: preselected ?: error("Choose what you are saving for") }

    private val savingPaths = MutableLiveData<Resource<SavingPathResponse>?>()
    fun savingPathsResult(): LiveData<Resource<SavingPathResponse>?> = savingPaths
    fun loadSavingPaths() = Resource.load(savingPaths) { repo.paths() }

    private val investments = MutableLiveData<Resource<List<InvestmentResponse>>?>()
    fun plansResult(): LiveData<Resource<List<InvestmentResponse>>?> = investments
    fun loadPlans() = Resource.load(investments) { repo.investments() }

    /** True once the user's ICICI (iWish) account is linked. */
    fun isBankAccountLinked() = investments.value?.data.orEmpty().any { it.schemeId == "IWish" && it.status == "LINKED" }

    private var neoMasterSavingPlanId = ""
    fun setNeoMasterSavingPlanId(id: String) { neoMasterSavingPlanId = id }

    private val schedule = MutableLiveData<Resource<NeoSavingPlanResponse>?>()
    fun scheduleResult(): LiveData<Resource<NeoSavingPlanResponse>?> = schedule

    /** Puts the plan (created here when it is not yet) on the chosen instrument. */
    fun setSchemeId(schemeId: String?) {
        val details = planDetails
        if (details.name.isEmpty()) details.name = request.title.ifEmpty { "Saving for ${savingCategory?.name.orEmpty()}" }
        Resource.load(schedule) {
            val plan = savingPlanResponse ?: repo.create(details)
            repo.setScheme(plan.id, schemeId.orEmpty(), neoMasterSavingPlanId).also { savingPlanResponse = it }
        }
    }

    /** Runs [block] off the main thread; [onDone] gets its result or error on the main thread. */
    private fun <T> fetch(block: () -> T, onDone: (Resource<T>) -> Unit) = MutableLiveData<Resource<T>?>().also { live ->
        live.observeForever { rs -> if (rs != null && rs.status != Resource.Status.LOADING) onDone(rs) }
        Resource.load(live, block)
    }

    // The plan details screen.
    private val planDetailsStates = MutableLiveData<Event<NeoSavingPlanResponse>?>()
    private val schemeDetails = MutableLiveData<Event<PlanDetailsModel>?>()
    private val transactions = MutableLiveData<Event<List<TransactionItem>>?>()
    private val addMoney = MutableLiveData<Event<NeoSavingPlanResponse>?>()
    private val autoSaveUpdate = MutableLiveData<Event<NeoSavingPlanResponse>?>()
    private val recurrence = MutableLiveData<Event<NeoSavingPlanResponse>?>()
    private val autoSave = MutableLiveData<Event<NeoSavingPlanResponse>?>()
    private val refresh = MutableLiveData(false)
    fun planDetailsState(): LiveData<Event<NeoSavingPlanResponse>?> = planDetailsStates
    fun schemeDetailsState(): LiveData<Event<PlanDetailsModel>?> = schemeDetails
    fun transactionsState() = transactions
    fun addMoneyState(): LiveData<Event<NeoSavingPlanResponse>?> = addMoney
    fun autoSaveUpdateState(): LiveData<Event<NeoSavingPlanResponse>?> = autoSaveUpdate
    fun recurrenceState(): LiveData<Event<NeoSavingPlanResponse>?> = recurrence
    fun autoSaveState(): LiveData<Event<NeoSavingPlanResponse>?> = autoSave
    fun refreshRequired(): LiveData<Boolean> = refresh
    fun setRefreshRequired(value: Boolean) { refresh.value = value }

    // What the auto-save screen starts from.
    var autoSaveAmount = ""; private set
    var autoSaveDate = ""; private set
    fun setAutoSaveAmount(value: String) { autoSaveAmount = value }
    fun setAutoSaveDate(value: String) { autoSaveDate = value }

    /** A milestone (half or all of the target) was reached: the plans are loaded again. */
    fun onMilestoneReached() = loadSavingPlans()

    /** Loads the plan, then its transactions and its scheme. */
    fun loadPlan(id: String) {
        if (id.isEmpty()) return
        fetch({ repo.plan(id) }) { rs -> rs.data?.let { savingPlanResponse = it; planDetailsStates.value = Event(it) } }
        fetch({ repo.transactions(id) }) { rs -> transactions.value = Event(rs.data.orEmpty()) }
        fetch({ repo.pendingDetails(id) }) { rs -> rs.data?.let { schemeDetails.value = Event(it) } }
    }

    fun disableAutoSave() {
        val id = savingPlanResponse?.id ?: return
        fetch({ repo.disableAutoSave(id) }) { rs -> rs.data?.let { savingPlanResponse = it; autoSave.value = Event(it) } }
    }
}
