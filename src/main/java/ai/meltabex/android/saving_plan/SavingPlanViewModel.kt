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
import app.core.main.data.plan.PlanDetails2
import app.core.main.ui.savingplan.AmountDetail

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
    var planDetails = PlanDetails()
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
                if (it.type == "FINANCIAL_FREEDOM") financialFreedomPlan.value = Event(it) else customPlan.value = Event(it)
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

    // The wallet's screens (issue 12): its plan list and details, the plan types, the two create flows, withdraw.
    private val wallet by lazy { ai.meltabex.android.wallet.WalletRepository((application as MeltabexNeobankApplication).serviceProvider) }
    fun fetchSavingPlans() = Resource.load(savingPlans) { wallet.plans() }
    /** The plan the details, add money and withdraw screens work on; its id is the details' argument. */
    fun selectPlan(plan: NeoSavingPlanResponse): String { this.plan = plan; return plan.id }
    fun selectedPlan() = plan
    private val planTransactions = MutableLiveData<Resource<List<ai.meltabex.android.common.model.TransactionItem>>?>()
    private val planSummary = MutableLiveData<Resource<NeoSavingPlanResponse>?>()
    fun planTransactions(): LiveData<Resource<List<ai.meltabex.android.common.model.TransactionItem>>?> = planTransactions
    fun planSummary(): LiveData<Resource<NeoSavingPlanResponse>?> = planSummary
    fun loadPlanDetails(type: String, planId: String) {
        Resource.load(planSummary) { wallet.plan(type, planId).also { plan = it } }
        Resource.load(planTransactions) { wallet.transactions(type, planId) }
    }

    fun selectPlan(template: PlanDetails2?) { planTemplate = template }
    fun planListLiveData(): LiveData<Resource<List<PlanDetails2>>?> = templates
    private val financialFreedomRequest = ai.meltabex.android.data.model.FinancialFreedomPlanRequest()
    fun planDetails() = financialFreedomRequest
    private val creationResult = MutableLiveData<Resource<NeoSavingPlanResponse>?>()
    fun creationResultLiveData(): LiveData<Resource<NeoSavingPlanResponse>?> = creationResult
    fun submitPlan(request: ai.meltabex.android.data.model.FinancialFreedomPlanRequest) = Resource.load(creationResult) { wallet.submit(request) }

    fun loadCategories() = Resource.load(categories) { wallet.categories() }
    val categoryItems get() = categories.value?.data.orEmpty()
    fun selectCategoryAt(position: Int) { savingCategory = categoryItems.getOrNull(position) }
    var savedPlanDetails: PlanDetails? = null
    val planDetailsResource = MutableLiveData<Resource<app.shared.core.data.model.SavingPlanSaveResponse>?>()
    fun save(details: PlanDetails) = Resource.load(planDetailsResource) { wallet.save(details).also { savedPlanDetails = details } }

    private val withdrawAmount = MutableLiveData<String?>()
    private val withdrawConfirmed = MutableLiveData<Boolean?>()
    fun amountTextLiveData(): LiveData<String?> = withdrawAmount
    fun confirmedLiveData(): LiveData<Boolean?> = withdrawConfirmed
    fun setWithdrawAmount(text: String) { withdrawAmount.value = text; withdrawConfirmed.value = false; withdrawResult.value = null }
    /** Confirms the amount typed: null, or why it can't be withdrawn. */
    fun confirmWithdrawAmount(): String? {
        val amount = withdrawAmount.value?.toIntOrNull() ?: 0
        val error = when {
            amount <= 0 -> "Enter an amount"
            amount > (plan?.neoSavingPlanBalance ?: 0.0) -> "You can withdraw at most ${(plan?.neoSavingPlanBalance ?: 0.0).asRupee()}"
            else -> null
        }
        withdrawConfirmed.value = error == null
        return error
    }
    private val withdrawResult = MutableLiveData<Resource<NeoSavingPlanResponse>?>()
    fun withdrawResult(): LiveData<Resource<NeoSavingPlanResponse>?> = withdrawResult
    fun withdraw() = Resource.load(withdrawResult) {
        wallet.withdraw(plan?.id.orEmpty(), withdrawAmount.value?.toIntOrNull() ?: 0).also { plan = it }
    }
}
