package ai.meltabex.android.saving_plan

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.R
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

    // Issue 11: the mutual-fund first save.
    private val mf = MutualFundState(this)
    private var paymentAmount = ""
    val orderNumber get() = mf.orderNumber
    fun fetchSavingPlans() = mf.load({ mf.plansResult.value = it }) { repo.plans() }
    fun fetchPersonalDetails() = mf.load({ e -> e.addListener { r -> r.data?.let { mf.personal = it } }; mf.personalResult.value = e }) { mf.repo.personalDetails() }
    fun personalDetails() = mf.personal
    fun createPlanResult(): LiveData<Event<Resource<NeoSavingPlanResponse>>?> = planResult
    fun updatePlanResult(): LiveData<Event<PlanDetails>?> = updates
    fun personalDetailsResult(): LiveData<Event<Resource<ai.meltabex.android.saving_plan.mf.MutualFundRepository.PersonalDetails>>?> = mf.personalResult
    fun savingPlansResult(): LiveData<Event<Resource<List<NeoSavingPlanResponse>>>?> = mf.plansResult
    fun isFirstActionCompleted() = mf.firstActionCompleted
    fun selectedFrequency() = savingPlanResponse?.durationType?.let { Frequency(it) }
    fun selectedCategory() = savingCategory
    fun selectedSubCategory() = savingCategory
    fun goalDetails() = GoalDetails(savingPlanResponse, paymentAmount)
    fun loadFundsSources() = mf.load({ e -> e.addListener { r -> mf.funds.value = Event(ai.meltabex.android.saving_plan.mf.FundsSources(r.data != null, r.data.orEmpty())) } }) { mf.repo.savedUpis() }
    fun fundsSources(): LiveData<Event<ai.meltabex.android.saving_plan.mf.FundsSources>?> = mf.funds

    /** Orders the first save of the plan by [mode] ("I", "DC" or "UPI" from [vpa]); a UPI order is then watched. */
    fun setPaymentMode(mode: String, amount: String, vpa: String) {
        mf.firstActionCompleted = true
        paymentAmount = amount
        mf.load({ e ->
            e.addListener { r -> r.data?.let { mf.orderNumber = it.orderNumber; mf.transaction.value = null; if (mode == "UPI") mf.poll(it.orderNumber) } }
            mf.submission.value = e
        }) { mf.repo.createOrder(savingPlanResponse?.id ?: plan?.id, mode, amount, vpa) }
    }
    fun savingPlanSubmission(): LiveData<Event<Resource<ai.meltabex.android.saving_plan.mf.MutualFundOrder>>?> = mf.submission
    fun transactionResult(): LiveData<Resource<ai.meltabex.android.saving_plan.mf.MutualFundOrder>?> = mf.transaction
    // KYC of the MF account.
    val mutualFunds = MutableLiveData<Resource<List<ai.meltabex.android.data.model.InvestmentResponse>>?>()
    private val kycStatus = MutableLiveData<Resource<ai.meltabex.android.data.model.InvestmentResponse>?>()
    private var kycReference = ""
    fun refresh() = Resource.load(mutualFunds) { mf.repo.investments() }
    fun getKycStatus(): LiveData<Resource<ai.meltabex.android.data.model.InvestmentResponse>?> = kycStatus
    fun setKycReference(reference: String) { kycReference = reference }
    fun retryKycApplication() = Resource.load(kycStatus) { mf.repo.retryKyc(kycReference) }
    fun getDirections(): androidx.navigation.NavDirections = Directions(R.id.savingPlanListFragment)
    // Closing an MF plan.
    private val closePlan = MutableLiveData<Resource<NeoSavingPlanResponse>?>()
    private val closeAmount = MutableLiveData<Resource<Double>?>()
    private val closeFee = MutableLiveData<Resource<ai.meltabex.android.data.neo_saving_plan.ExitLoadStatusResponse>?>()
    private val closeReasons = MutableLiveData<Resource<List<String>>?>()
    private val closeError = MutableLiveData<Resource<String>?>()
    private val closeResult = MutableLiveData<Resource<NeoSavingPlanResponse>?>()
    private val closeProgress = MutableLiveData<Resource<Boolean>?>()
    private val resumed = MutableLiveData<Resource<NeoSavingPlanResponse>?>()
    private var reason = ""
    fun savingPlanResponse() = savingPlanResponse
    fun selectedReason() = reason
    fun setReason(value: String) { reason = value }
    fun planData(): LiveData<Resource<NeoSavingPlanResponse>?> = closePlan
    fun amountData(): LiveData<Resource<Double>?> = closeAmount
    fun loadFeeData(): LiveData<Resource<ai.meltabex.android.data.neo_saving_plan.ExitLoadStatusResponse>?> = closeFee
    fun reasonData(): LiveData<Resource<List<String>>?> = closeReasons
    fun errorData(): LiveData<Resource<String>?> = closeError
    fun resultData(): LiveData<Resource<NeoSavingPlanResponse>?> = closeResult
    fun progressData(): LiveData<Resource<Boolean>?> = closeProgress
    fun resumeState(): LiveData<Resource<NeoSavingPlanResponse>?> = resumed
    fun loadSavingPlan(id: String) = Resource.load(resumed) { repo.plan(id) }
    private fun <T> loadOrTell(target: MutableLiveData<Resource<T>?>, block: () -> T) = mf.load({ e ->
        e.addListener { r -> if (r.status == Resource.Status.ERROR) closeError.value = Resource.success(r.message.orEmpty()) else target.value = r }
    }, block)
    fun loadInitialData() = loadOrTell(closeReasons) { mf.repo.closeReasons() }

    /** Shows the plan and its balance and asks the server for the exit load on all of it. */
    fun initialize(id: String, balance: String) {
        closePlan.value = savingPlanResponse?.let { Resource.success(it) }
        closeAmount.value = Resource.success(balance.toDouble())
        loadOrTell(closeFee) { mf.repo.exitLoad(id, balance) }
    }

    fun submitWithdraw(id: String, amount: String, type: String, fee: Double, reason: String, other: String) {
        closeProgress.value = Resource.success(true)
        mf.load({ e -> e.addListener { r -> closeProgress.value = Resource.success(false); r.data?.let { savingPlanResponse = it }; closeResult.value = r } }) {
            mf.repo.withdraw(id, mapOf("amount" to amount, "method" to type, "fee" to fee, "reason" to reason, "other" to other))
        }
    }
    // The MF documents checklist.
    val resourceLiveData = MutableLiveData<Resource<Any?>?>()
    fun onProceed() = Resource.load(resourceLiveData) { mf.repo.documentsReady() }
    // Withdrawing from an MF plan.
    private val planUpdates = MutableLiveData<Resource<NeoSavingPlanResponse>?>()
    private val statesEvent = MutableLiveData<Event<ai.meltabex.android.data.neo_saving_plan.ExitLoadStatusResponse>?>()
    private val toastEvent = MutableLiveData<Event<String>?>()
    private val loadingEvent = MutableLiveData<Event<Boolean?>?>()
    private val withdrawEvent = MutableLiveData<Event<NeoSavingPlanResponse>?>()
    private val errorEvent = MutableLiveData<Event<String>?>()
    private val statusEvent = MutableLiveData<Event<Boolean>?>()
    private var bankDetails: Map<String, String>? = null
    fun getNeoSavingPlan() = savingPlanResponse
    fun getSavingPlanUpdates(): LiveData<Resource<NeoSavingPlanResponse>?> = planUpdates
    fun refreshSavingPlan(id: String) = mf.load({ e -> e.addListener { r -> r.data?.let { savingPlanResponse = it }; planUpdates.value = r } }) { mf.repo.mfPlan(id) }
    fun isProcessing() = loading
    fun getStatesEvent(): LiveData<Event<ai.meltabex.android.data.neo_saving_plan.ExitLoadStatusResponse>?> = statesEvent
    fun getToastEvent(): LiveData<Event<String>?> = toastEvent
    fun getLoadingEvent(): LiveData<Event<Boolean?>?> = loadingEvent
    fun getWithdrawEvent(): LiveData<Event<NeoSavingPlanResponse>?> = withdrawEvent
    fun getErrorEvent(): LiveData<Event<String>?> = errorEvent
    fun getStatusEvent(): LiveData<Event<Boolean>?> = statusEvent
    fun calculateExitLoad(id: String, amount: String) = mf.load({ e -> e.addListener { r ->
        r.data?.let { statesEvent.value = Event(it) } ?: run { toastEvent.value = Event(r.message.orEmpty()) } } }) { mf.repo.exitLoad(id, amount) }
    fun getBankDetails() = bankDetails
    fun getBankAccountId() = bankDetails?.get("id").orEmpty()
    fun fetchBankDetails() = mf.load({ e -> e.addListener { r -> bankDetails = r.data } }) { mf.repo.bankDetails() }

    /** Withdraws [amount] by [method] (IMPS or normal) to the folio's bank account. */
    fun withdraw(id: String, amount: String, method: String, fee: Double, bankAccountId: String, reason: String) = mf.load({ e -> e.addListener { r ->
        loadingEvent.value = Event(false)
        r.data?.let { savingPlanResponse = it; withdrawEvent.value = Event(it) } ?: run { errorEvent.value = Event(r.message.orEmpty()) }
    } }) { mf.repo.withdraw(id, mapOf("amount" to amount, "method" to method.lowercase(), "fee" to fee, "bankAccountId" to bankAccountId, "reason" to reason)) }
    fun enableBack(enabled: Boolean) { backHandler = if (enabled) ({ true }) else null }
}

// Issue 11: the mutual-fund first save (amount, source, order, UPI wait).
class MutualFundState(private val vm: SavingPlanViewModel) {
    val repo by lazy { ai.meltabex.android.saving_plan.mf.MutualFundRepository((vm.getApplication<MeltabexNeobankApplication>()).serviceProvider) }
    var personal = ai.meltabex.android.saving_plan.mf.MutualFundRepository.PersonalDetails()
    val personalResult = MutableLiveData<Event<Resource<ai.meltabex.android.saving_plan.mf.MutualFundRepository.PersonalDetails>>?>()
    val plansResult = MutableLiveData<Event<Resource<List<NeoSavingPlanResponse>>>?>()
    val funds = MutableLiveData<Event<ai.meltabex.android.saving_plan.mf.FundsSources>?>()
    val submission = MutableLiveData<Event<Resource<ai.meltabex.android.saving_plan.mf.MutualFundOrder>>?>()
    val transaction = MutableLiveData<Resource<ai.meltabex.android.saving_plan.mf.MutualFundOrder>?>()
    var orderNumber: String? = null
    var firstActionCompleted = false

    /** Runs [block] off the main thread and hands its result to [post] as an event. */
    fun <T> load(post: (Event<Resource<T>>) -> Unit, block: () -> T) {
        val target = MutableLiveData<Resource<T>?>()
        target.observeForever { rs -> if (rs != null && rs.status != Resource.Status.LOADING) post(Event(rs)) }
        Resource.load(target, block)
    }

    /** Asks the server about the order every 2 s until it is paid or failed. */
    fun poll(number: String) = Thread {
        while (orderNumber == number) {
            val order = try { repo.order(number) } catch (e: Exception) { null }
            if (order != null && order.status != "PENDING") { transaction.postValue(Resource.success(order)); return@Thread }
            Thread.sleep(2000)
        }
    }.apply { isDaemon = true }.start()
}

data class Frequency(val value: String)

class GoalDetails(private val plan: NeoSavingPlanResponse?, private val amount: String) {
    fun goalName() = plan?.neoSavingPlanName.orEmpty()
    fun initialAmount() = amount
    fun subCategory(): String? = null
}
