/*
 * One activity-scoped view model holds the state of every saving-plan screen: plan lists, the plan
 * being created, add money, OTP confirmation, auto-save, withdrawal and close, and mutual-fund
 * onboarding and folio. Almost every operation wraps a repository call in Resource.load,
 * MutualFundState.load or the private fetch, which run it off the main thread and deliver a
 * Resource to a MutableLiveData that a screen observes. savingPlanResponse is the shared current
 * plan: results loaded through the loadPlan extension and many listeners overwrite it, and
 * planId() falls back to currentPlanId when it is null. Results that move a screen on are wrapped
 * in Event, so a screen that is returned to does not act on them twice.
 */
package ai.meltabex.android.saving_plan

import ai.meltabex.android.R
import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.data.model.SavingPlanRequest
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.data.neo_saving_plan.SavingCategory
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ai.meltabex.android.data.local.SharedPrefSource
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanFormResponse
import android.os.Handler
import android.os.Looper
import app.common.core.data.request.AddFundsRequest
import app.common.core.data.upi.TransactionStatusResponse
import app.main.common.data.request.UpdateSavingPlanRequest
import java.io.File
import app.core.main.data.plan.PlanDetails
import ai.meltabex.android.data.model.PlanDetailsModel
import ai.meltabex.android.common.model.TransactionItem
import app.core.main.data.plan.PlanDetails2
import app.core.main.ui.savingplan.AmountDetail
import ai.meltabex.android.data.model.InvestmentResponse
import ai.meltabex.android.data.savingpath.SavingPathResponse

/** A value handed out once: [handle] runs only for the first caller. */
class Event<out T>(private val content: T) {
    private var handled = false

    fun handle(block: (T) -> Unit) {
        // A second handle call on the same Event does nothing, even with a different block.
        // addListener does not check or set the flag, so it runs its listener on every call and
        // does not stop a later handle.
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

    /**
     * lazy builds the repository on first use. The cast requires the application to be
     * MeltabexNeobankApplication.
     */
    private val repo by lazy { SavingPlanRepository((application as MeltabexNeobankApplication).serviceProvider) }

    // Set from SavingPlanActivityArgs.
    var title: String? = null; private set
    var goalType: String? = null; private set
    /**
     * 0 until the activity passes an amount.
     */
    var amount: Int = 0; private set
    /**
     * Read by the wallet's details and withdraw flow and by confirmWithdrawAmount; it is separate
     * from savingPlanResponse, which most other flows use.
     */
    var plan: NeoSavingPlanResponse? = null; private set
    fun setTitle(value: String?) { title = value }
    fun setGoalType(value: String?) { goalType = value }
    fun setAmount(value: Int) { amount = value }
    fun setPlan(value: NeoSavingPlanResponse?) { plan = value }

    /** A screen that wants the back press first sets this; true = consumed. */
    var backHandler: (() -> Boolean)? = null
    /**
     * With no handler set this returns false, meaning the press is not consumed.
     */
    fun handleBackPress() = backHandler?.invoke() ?: false

    // The list's routing flags.
    var savingCategory: SavingCategory? = null
    var customSavingCategory: String? = null
    var returnSavingPlan: NeoSavingPlanResponse? = null
    /**
     * The current plan. The loadPlan extension, addFunds, setSchemeId and several listeners
     * replace it, and planId(), activate and the mutual-fund calls read it.
     */
    var savingPlanResponse: NeoSavingPlanResponse? = null
    var navigateReturnPlanToNeoSaving = false
    var refreshOpenInMe = false
    var refreshListScreenAfter = false
    var openInEditMode = false
    /**
     * planId() uses this only when there is no savingPlanResponse; isExistingPlan and
     * loadExistingPlan read it directly.
     */
    var currentPlanId: String? = null
    var jwtToken = ""
    var goToFeed = false
    var deepLinkPlanId: String? = null
    var shouldScrollDown = false

    /**
     * Filled by loadSavingPlans from the plan endpoint and by fetchSavingPlans from the wallet, so
     * whichever reply comes last is what observers see.
     */
    private val savingPlans = MutableLiveData<Resource<List<NeoSavingPlanResponse>>?>()
    fun savingPlans(): LiveData<Resource<List<NeoSavingPlanResponse>>?> = savingPlans
    fun loadSavingPlans() = Resource.load(savingPlans) { repo.plans() }

    // Creating a plan.
    private var preselected: SavingCategory? = null
    fun preselectedCategory() = preselected
    /**
     * loadCategory falls back to this category when none has been selected.
     */
    fun setCategoryRes(category: SavingCategory?) { preselected = category }

    var planTemplate: PlanDetails2? = null
    /** The plan being created; a new one starts at the template's target amount. */
    var planDetails = PlanDetails()
        set(value) { field = value.also { if (it.amount == 0) it.amount = planTemplate?.amount ?: 0 } }
    /**
     * A single instance that screens fill through savingPlanRequest(); persistPlan and setSchemeId
     * read its title and categoryId when naming the plan.
     */
    private val request = SavingPlanRequest()
    fun savingPlanRequest() = request
    private var duration: AmountDetail? = null
    fun selectedDuration() = duration
    /**
     * Also set by createPlan on the category route, from the template's months.
     */
    fun setSavingDuration(value: AmountDetail?) { duration = value }
    private var loading = false
    fun setLoading(value: Boolean) { loading = value }
    private var onboarding = false
    fun setFromOnboarding(value: Boolean) { onboarding = value }
    private var openEnded = false
    fun setOpenEnded(value: Boolean) { openEnded = value }
    /**
     * Text that is not a whole number, such as "12.5" or "", sets the target to 0; a later
     * planDetails assignment then takes the template's amount.
     */
    fun setTargetAmount(value: String) { planDetails.amount = value.toIntOrNull() ?: 0 }

    private val financialFreedomPlan = MutableLiveData<Event<PlanDetails2>?>()
    private val customPlan = MutableLiveData<Event<PlanDetails2>?>()
    fun financialFreedomPlanResult(): LiveData<Event<PlanDetails2>?> = financialFreedomPlan
    fun customPlanResult(): LiveData<Event<PlanDetails2>?> = customPlan
    private val templates = MutableLiveData<Resource<List<PlanDetails2>>?>()
    /**
     * Ensures the observer below is registered only once per view model, however often fetchPlans
     * is called.
     */
    private var templatesObserved = false

    /** Loads the plan templates and hands out the financial freedom and the custom one. */
    fun fetchPlans() {
        // The observer is never removed, so it runs for every value later posted to templates;
        // values without data, such as LOADING, pass over the loop.
        if (!templatesObserved) templates.observeForever { rs ->
            rs?.data?.forEach {
                // Every non-FINANCIAL_FREEDOM template is posted to customPlan in turn, so with
                // two custom templates observers are left with the second; planTemplate takes the
                // first, because it is set only while still null.
                if (it.type == "FINANCIAL_FREEDOM") financialFreedomPlan.value = Event(it) else {
                    customPlan.value = Event(it)
                    // The create flow moves on before the templates arrive: the custom plan is its template.
                    if (planTemplate == null) { planTemplate = it; if (planDetails.amount == 0) planDetails.amount = it.amount }
                }
            }
        }
        // Set after registration, so a second fetchPlans only reloads the templates.
        templatesObserved = true
        Resource.load(templates) { repo.templates() }
    }

    /** A category picked beforehand skips the amount step: the plan is made from the category's template, its target and tenure. */
    private var fromCategoryTemplate = false
    /**
     * A one-shot flag: createPlan clears it after using the category's template.
     */
    fun applyCategoryTemplate() { fromCategoryTemplate = true }

    /** Creates the plan (off the main thread), on the category route from the category's template. */
    private fun createPlan(details: PlanDetails): NeoSavingPlanResponse {
        // This template fetch happens inside the caller's background block. Example: a 30-month
        // template gives years "2", months "6" and a duration labelled "30 months". An empty id is
        // sent when no category is selected.
        if (fromCategoryTemplate) repo.template(savingCategory?.id.orEmpty()).let { t ->
            details.amount = t.amount; details.years = (t.months / 12).toString(); details.months = (t.months % 12).toString()
            duration = AmountDetail("${t.months} months", t.months)
            fromCategoryTemplate = false
        }
        // With the flag off, the details are sent exactly as the caller filled them.
        return repo.create(details)
    }

    private val categories = MutableLiveData<Resource<List<SavingCategory>>?>()
    fun savingCategories(): LiveData<Resource<List<SavingCategory>>?> = categories
    /**
     * loadCategories fills the same holder from the wallet repository instead.
     */
    fun loadSavingCategories() = Resource.load(categories) { repo.categories() }

    /**
     * Posted only by persistPlan, after the create finishes; createPlanResult exposes it as well.
     */
    val planResult = MutableLiveData<Event<Resource<NeoSavingPlanResponse>>?>()
    val updates = MutableLiveData<Event<PlanDetails>?>()
    /**
     * The Event carries the live planDetails object, not a copy, so a screen that changes it
     * changes the view model's plan.
     */
    fun refreshPlan() { updates.value = Event(planDetails) }

    /** Creates the plan on the backend from [planDetails], titled and categorised as chosen. */
    fun persistPlan() {
        val details = planDetails
        // A typed title replaces any name, and an empty name takes the title even when that is
        // empty. Example: name "Car" with title "" stays "Car"; name "Car" with title "Trip"
        // becomes "Trip".
        if (details.name.isEmpty() || request.title.isNotEmpty()) details.name = request.title
        // An existing code is kept; otherwise the request's category id is used, then the selected
        // category's id, then an empty string.
        details.code = details.code.ifEmpty { request.categoryId ?: savingCategory?.id.orEmpty() }
        // A new holder for each call, observed forever, so every call's result reaches planResult
        // once; the observer is never removed.
        val result = MutableLiveData<Resource<NeoSavingPlanResponse>?>()
        result.observeForever { rs ->
            if (rs == null || rs.status == Resource.Status.LOADING) return@observeForever
            // The created plan becomes current before the event goes out, so an observer reading
            // currentPlan() already gets it.
            rs.data?.let { savingPlanResponse = it }
            planResult.value = Event(rs)
        }
        // This calls repo.create directly, not createPlan, so applyCategoryTemplate has no effect
        // on this path.
        Resource.load(result) { repo.create(details) }
    }

    // The wallet's screens: its plan list and details, the plan types, the two create flows, withdraw.
    private val wallet by lazy { ai.meltabex.android.wallet.WalletRepository((application as MeltabexNeobankApplication).serviceProvider) }
    /** The wallet's plans, and the plans the mutual-fund screens read. */
    fun fetchSavingPlans() {
        // The wallet's plans go to savingPlans, and a separate call to the plan endpoint feeds
        // mf.plansResult as an Event for the mutual-fund screens.
        Resource.load(savingPlans) { wallet.plans() }
        mf.load({ mf.plansResult.value = it }) { repo.plans() }
    }
    /** The plan the details, add money and withdraw screens work on; its id is the details' argument. */
    fun selectPlan(plan: NeoSavingPlanResponse): String { this.plan = plan; return plan.id }
    /**
     * Returns plan, which loadPlanDetails and withdraw may have replaced since selectPlan.
     */
    fun selectedPlan() = plan
    private val planTransactions = MutableLiveData<Resource<List<ai.meltabex.android.common.model.TransactionItem>>?>()
    private val planSummary = MutableLiveData<Resource<NeoSavingPlanResponse>?>()
    fun planTransactions(): LiveData<Resource<List<ai.meltabex.android.common.model.TransactionItem>>?> = planTransactions
    fun planSummary(): LiveData<Resource<NeoSavingPlanResponse>?> = planSummary
    fun loadPlanDetails(type: String, planId: String) {
        // Both loads start together and may finish in either order. The summary's plan also
        // replaces plan, which confirmWithdrawAmount and withdraw read.
        Resource.load(planSummary) { wallet.plan(type, planId).also { plan = it } }
        Resource.load(planTransactions) { wallet.transactions(type, planId) }
    }

    /**
     * Shares its name with selectPlan(plan), but this one only sets planTemplate.
     */
    fun selectPlan(template: PlanDetails2?) { planTemplate = template }
    /**
     * One instance for the life of the view model; planDetails() refreshes its plan and saved
     * amount on every call.
     */
    private val financialFreedomRequest = ai.meltabex.android.data.model.FinancialFreedomPlanRequest()
    /** The plan being set up: the wallet's financial freedom request, with the auto-save frequency and weekday. */
    fun planDetails() = financialFreedomRequest.also { it.plan = planDetails; it.savedAmount = savingPlanResponse?.neoSavingPlanBalance ?: 0.0 }
    /**
     * Exposes the same templates holder that fetchPlans loads.
     */
    fun planListLiveData(): LiveData<Resource<List<PlanDetails2>>?> = templates
    private val creationResult = MutableLiveData<Resource<NeoSavingPlanResponse>?>()
    fun creationResultLiveData(): LiveData<Resource<NeoSavingPlanResponse>?> = creationResult
    fun submitPlan(request: ai.meltabex.android.data.model.FinancialFreedomPlanRequest) = Resource.load(creationResult) { wallet.submit(request) }

    fun loadCategories() = Resource.load(categories) { wallet.categories() }
    val categoryItems get() = categories.value?.data.orEmpty()
    /**
     * A position outside the loaded list, or a call before the categories arrive, clears the
     * selection to null.
     */
    fun selectCategoryAt(position: Int) { savingCategory = categoryItems.getOrNull(position) }
    var savedPlanDetails: PlanDetails? = null
    val planDetailsResource = MutableLiveData<Resource<app.shared.core.data.model.SavingPlanSaveResponse>?>()
    /**
     * savedPlanDetails is set only after wallet.save returns, so a failed save leaves the previous
     * value.
     */
    fun save(details: PlanDetails) = Resource.load(planDetailsResource) { wallet.save(details).also { savedPlanDetails = details } }

    private val withdrawAmount = MutableLiveData<String?>()
    private val withdrawConfirmed = MutableLiveData<Boolean?>()
    fun amountTextLiveData(): LiveData<String?> = withdrawAmount
    fun confirmedLiveData(): LiveData<Boolean?> = withdrawConfirmed
    /**
     * Any edit clears the confirmation and the last withdraw result, so a screen cannot reuse an
     * old outcome for a new amount.
     */
    fun setWithdrawAmount(text: String) { withdrawAmount.value = text; withdrawConfirmed.value = false; withdrawResult.value = null }
    /** Confirms the amount typed: null, or why it can't be withdrawn. */
    fun confirmWithdrawAmount(): String? {
        // Empty or non-numeric text counts as 0.
        val amount = withdrawAmount.value?.toIntOrNull() ?: 0
        val error = when {
            amount <= 0 -> "Enter an amount"
            // Example: with a balance of 1000.0, an amount of 1200 gives "You can withdraw at most
            // ₹1,000" and 1000 passes. With no plan the balance is 0, so every positive amount
            // fails.
            amount > (plan?.neoSavingPlanBalance ?: 0.0) -> "You can withdraw at most ${(plan?.neoSavingPlanBalance ?: 0.0).asRupee()}"
            else -> null
        }
        // The outcome is also posted for observers, and the message is returned to the caller.
        withdrawConfirmed.value = error == null
        return error
    }
    private val withdrawResult = MutableLiveData<Resource<NeoSavingPlanResponse>?>()
    fun withdrawResult(): LiveData<Resource<NeoSavingPlanResponse>?> = withdrawResult
    fun withdraw() = Resource.load(withdrawResult) {
        // The amount is parsed again from the typed text when the request runs. On success the
        // returned plan replaces plan, not savingPlanResponse.
        wallet.withdraw(plan?.id.orEmpty(), withdrawAmount.value?.toIntOrNull() ?: 0).also { plan = it }
    }

    // Money into and out of the current plan (savingPlanResponse), its auto-save, closing and editing it.
    private val money by lazy { SavingPlanMoneyRepository((getApplication<Application>() as MeltabexNeobankApplication).serviceProvider) }
    fun currentPlan() = savingPlanResponse
    fun savePlanResponse(plan: NeoSavingPlanResponse) { savingPlanResponse = plan }
    /**
     * The current plan's id comes first, then currentPlanId, then an empty string.
     */
    private fun planId() = savingPlanResponse?.id ?: currentPlanId.orEmpty()
    /**
     * Each call makes a new, empty holder.
     */
    private fun <T> result() = MutableLiveData<Resource<T>?>()
    /**
     * Lets any holder of a plan result run a load whose successful plan also becomes
     * savingPlanResponse. The receiver must really be a MutableLiveData, or the unchecked cast
     * fails.
     */
    private fun <T> LiveData<Resource<T>?>.loadPlan(block: () -> NeoSavingPlanResponse) =
        @Suppress("UNCHECKED_CAST") Resource.load(this as MutableLiveData<Resource<NeoSavingPlanResponse>?>) { block().also { savingPlanResponse = it } }

    private var launchSource: Any? = null
    fun getLaunchSource() = launchSource
    fun savingPlanId() = planId()
    private val savingPlan = result<NeoSavingPlanResponse>()
    fun savingPlanResult(): LiveData<Resource<NeoSavingPlanResponse>?> = savingPlan
    /** The add-money screen opened on its own (not from the plan): it closes the activity when done. */
    fun loadSavingPlan(savingPlanId: String) {
        // The launch source is the plan id itself, so getLaunchSource is non-null only on this
        // route.
        launchSource = savingPlanId
        savingPlan.loadPlan { repo.plan(savingPlanId) }
        // The same plan is fetched a second time into resumed, which resumeState exposes; that
        // copy does not update the current plan.
        Resource.load(resumed) { repo.plan(savingPlanId) }
    }

    /** Each pay-source screen gets its own result (a result shown once isn't shown again on return). */
    private var addFundsResponse = MutableLiveData<Resource<NeoSavingPlanResponse>>()
    /**
     * Each call makes a new holder and makes it the one getAddFundsStatus returns, so a screen
     * gets a holder no earlier result has been posted to. It must pass that holder to addFunds to
     * see its own result.
     */
    fun getAddFundsResponse(): LiveData<Resource<NeoSavingPlanResponse>> = MutableLiveData<Resource<NeoSavingPlanResponse>>().also { addFundsResponse = it }
    fun getAddFundsStatus(): LiveData<Resource<NeoSavingPlanResponse>> = addFundsResponse
    /**
     * Clearing the transaction id also stops UPI polling at its next tick.
     */
    fun prepareAddFunds() { addFundsRequest = null; transactionId = null }
    private var upiSelected = false
    fun setUpiSelected(value: Boolean) { upiSelected = value }
    fun isUpiSelected() = upiSelected
    private var addFundsRequest: AddFundsRequest? = null
    fun getAddFundsRequest() = addFundsRequest
    private var transactionId: String? = null
    fun getTransactionId() = transactionId
    /**
     * The request is recorded before the call goes out. On success the plan becomes current and
     * its lastTransactionId is stored, which pollUpiStatus needs. The response holder must be a
     * MutableLiveData.
     */
    fun addFunds(id: String, addFundsRequest: AddFundsRequest, response: LiveData<Resource<NeoSavingPlanResponse>>) {
        this.addFundsRequest = addFundsRequest
        @Suppress("UNCHECKED_CAST") Resource.load(response as MutableLiveData<Resource<NeoSavingPlanResponse>?>) {
            money.addFunds(id, addFundsRequest).also { savingPlanResponse = it; transactionId = it.lastTransactionId }
        }
    }

    private val upiStatus = result<TransactionStatusResponse>()
    @Suppress("UNCHECKED_CAST")
    fun getUpiTransactionStatusLiveData() = upiStatus as LiveData<Resource<TransactionStatusResponse>>
    /**
     * Volatile because it is checked in pollUpiStatus and set from setWaitingForUpiTransaction.
     */
    @Volatile private var waitingForUpi = false
    /**
     * A main-looper Handler, so each delayed poll runs on the main thread, where the upiStatus
     * value is read and the next load is started.
     */
    private val poller = Handler(Looper.getMainLooper())
    /** While waiting, the UPI transaction's status is asked for every 3 s until it is SUCCESS or FAILED. */
    fun setWaitingForUpiTransaction(value: Boolean) {
        waitingForUpi = value
        poller.removeCallbacksAndMessages(null)
        // Pending polls are always cancelled first, so repeated true calls do not stack timers.
        // true also clears the last status, so a finished earlier transaction does not end the new
        // wait at once.
        if (value) { upiStatus.value = null; pollUpiStatus() }
    }
    private fun pollUpiStatus() {
        // Without a transaction id polling ends and is not rescheduled, for example before
        // addFunds succeeds or after prepareAddFunds.
        val id = transactionId ?: return
        // Stops when waiting is turned off or the last reply's status is SUCCESS or FAILED; a
        // PENDING status, an error or no reply continues.
        if (!waitingForUpi || upiStatus.value?.data?.status.let { it == "SUCCESS" || it == "FAILED" }) return
        // While the last value is still LOADING no second request is sent, but the next tick is
        // still scheduled.
        if (upiStatus.value?.status != Resource.Status.LOADING) Resource.load(upiStatus) { money.transactionStatus(id) }
        // Example: replies of PENDING at 0 s and 3 s, then SUCCESS before 6 s: the 6 s tick sees
        // SUCCESS and schedules nothing more.
        poller.postDelayed(::pollUpiStatus, 3000)
    }
    fun makeSilentRequests(refresh: Boolean) { refreshListScreenAfter = refresh }

    // The OTP that confirms a bank debit, a close or an edit.
    var mobileNumber = ""
    /**
     * Read from shared preferences on every access, not cached.
     */
    val registeredMobile get() = (getApplication<Application>() as MeltabexNeobankApplication).sharedPrefSource.getString(SharedPrefSource.KEY_PHONE_NUMBER)
    /**
     * The typed code, shared by the add-funds confirmation, close, edit and the long-term verify.
     */
    var otp = ""
    private val addFundsResult = result<NeoSavingPlanResponse>()
    private val closeResult = result<NeoSavingPlanResponse>()
    private val editAutoResult = result<NeoSavingPlanResponse>()
    fun getAddFundsResult(): LiveData<Resource<NeoSavingPlanResponse>?> = addFundsResult
    fun getCloseResult(): LiveData<Resource<NeoSavingPlanResponse>?> = closeResult
    fun getEditAutoResult(): LiveData<Resource<NeoSavingPlanResponse>?> = editAutoResult
    /**
     * Sends the typed otp to confirm the pending add-funds on the current plan; the returned plan
     * becomes current.
     */
    fun clearOtp() = addFundsResult.loadPlan { money.confirmAddFunds(planId(), otp) }
    fun postClose() = closeResult.loadPlan { money.close(planId(), otp) }
    /**
     * Repeats the last updatePlan request with the typed otp. A SavingPlanRequest gets its otp
     * field set; an UpdateSavingPlanRequest is sent as it is. updatePlan must have run first, or
     * the !! throws inside the load.
     */
    fun prepareEdit() = editAutoResult.loadPlan { money.update(planId(), (lastUpdate as? SavingPlanRequest)?.apply { otp = this@SavingPlanViewModel.otp } ?: lastUpdate!!) }
    /**
     * The reply goes into a fresh holder that no getter returns, so only starting the OTP send is
     * visible here.
     */
    private fun sendPlanOtp() = Resource.load(result<Any>()) { money.sendOtp(planId()) }
    /**
     * Close, edit and add funds all request the same plan OTP.
     */
    fun submitClose() = sendPlanOtp()
    fun submitEdit() = sendPlanOtp()
    fun submitAddFunds() = sendPlanOtp()
    private var submitting = false
    fun setSubmitting(value: Boolean) { submitting = value }
    private var addFundsDone = false
    private var closeDone = false
    fun setAddFundsResult(value: Boolean) { addFundsDone = value }
    fun setCloseResult(value: Boolean) { closeDone = value }

    // Auto-save: the amount and date typed (frequency and weekday live in planDetails()) and its submission.
    fun amountText() = autoSaveAmount
    /**
     * Overloads setAmount(Int): this one sets the auto-save amount text, and the Int one sets the
     * activity's amount.
     */
    fun setAmount(value: String) { autoSaveAmount = value }
    fun dateText() = autoSaveDate
    fun setDate(value: String) { autoSaveDate = value }
    private val autoSaveResult = result<NeoSavingPlanResponse>()
    fun resourceLiveData(): LiveData<Resource<NeoSavingPlanResponse>?> = autoSaveResult
    /**
     * The id is passed in, not taken from planId(); the reply becomes the current plan.
     */
    fun submit(id: String, request: SavingPlanRequest) = autoSaveResult.loadPlan { money.autoSave(id, request) }
    private val requestedPlan = result<NeoSavingPlanResponse>()
    fun planLiveData(): LiveData<Resource<NeoSavingPlanResponse>?> = requestedPlan
    fun requestPlan(id: String) = Resource.load(requestedPlan) { repo.plan(id) }
    /**
     * Copies the last requested plan into savingPlanResponse, so with no successful reply it sets
     * it to null.
     */
    fun popupResponse() { savingPlanResponse = requestedPlan.value?.data }

    // Withdraw and close.
    private var withdrawalAmount = 0
    fun setWithdrawalAmount(value: Int) { withdrawalAmount = value }
    fun getWithdrawalAmount() = withdrawalAmount
    private val withdrawal = result<NeoSavingPlanResponse>()
    fun getWithdrawalStatus(): LiveData<Resource<NeoSavingPlanResponse>?> = withdrawal
    fun withdrawFromSavingPlan(id: String, reason: String, amount: Int, description: String, instant: String) =
        withdrawal.loadPlan { money.withdraw(id, reason, amount, description, instant) }
    private val reasons = result<List<String>>()
    fun reasonState(): LiveData<Resource<List<String>>?> = reasons
    fun reasonValue() = reasons.value?.data
    /**
     * Reasons for the current plan, by planId().
     */
    fun loadReasons() = Resource.load(reasons) { money.closeReasons(planId()) }
    private var reason = ""
    fun setReason(value: String) { reason = value }
    fun reason() = reason
    /**
     * The status submitWithdrawal is expected to be given for a close request.
     */
    val withdrawalStatus = "CLOSE"
    private val closeRequest = result<NeoSavingPlanFormResponse>()
    fun withdrawalState(): LiveData<Resource<NeoSavingPlanFormResponse>?> = closeRequest
    fun submitWithdrawal(id: String, reason: String, amount: Int, status: String, otherReason: String) =
        Resource.load(closeRequest) { money.requestClose(id, reason, amount, status, otherReason) }
    private var withdrawalForm: NeoSavingPlanFormResponse? = null
    fun setWithdrawalFormResponse(value: NeoSavingPlanFormResponse) { withdrawalForm = value }
    /**
     * Clears the reason and the close-request result, so the next close starts empty.
     */
    fun finishClose() { reason = ""; closeRequest.value = null }
    private val planUpdate = result<NeoSavingPlanResponse>()
    val reasonsUpdate: LiveData<Resource<NeoSavingPlanResponse>?> = planUpdate
    /**
     * Despite its name, it reloads the plan into planUpdate, which reasonsUpdate exposes, and
     * makes it current.
     */
    fun setSavingPlanId(id: String) = planUpdate.loadPlan { repo.plan(id) }

    // Editing the plan and its image.
    private var lastUpdate: Any? = null
    private val updatePlan = result<NeoSavingPlanResponse>()
    fun updatePlanResult(): LiveData<Resource<NeoSavingPlanResponse>?> = updatePlan
    /**
     * Each overload remembers its request so that prepareEdit can resend it with the OTP.
     */
    fun updatePlan(id: String, request: SavingPlanRequest) { lastUpdate = request; updatePlan.loadPlan { money.update(id, request) } }
    fun updatePlan(id: String, request: UpdateSavingPlanRequest) { lastUpdate = request; updatePlan.loadPlan { money.update(id, request) } }
    private val upload = result<String>()
    fun uploadImageResult(): LiveData<Resource<String>?> = upload
    /** The uploaded image becomes the plan's image (sent with its next update). */
    fun uploadImage(file: File) = Resource.load(upload) { money.uploadImage(file).also { savingPlanResponse?.imgUrl = it } }

    private val category = MutableLiveData<Resource<SavingCategory>?>()
    fun categoryResult(): LiveData<Resource<SavingCategory>?> = category
    /**
     * The selected category is used before the preselected one. With neither, error() throws
     * inside the load and the message arrives as the error.
     */
    fun loadCategory() = Resource.load(category) { savingCategory ?: preselected ?: error("Choose what you are saving for") }

    private val savingPaths = MutableLiveData<Resource<SavingPathResponse>?>()
    fun savingPathsResult(): LiveData<Resource<SavingPathResponse>?> = savingPaths
    fun loadSavingPaths() = Resource.load(savingPaths) { repo.paths() }

    private val investments = MutableLiveData<Resource<List<InvestmentResponse>>?>()
    fun plansResult(): LiveData<Resource<List<InvestmentResponse>>?> = investments
    /**
     * Also read by isBankAccountLinked.
     */
    fun loadPlans() = Resource.load(investments) { repo.investments() }

    /** True once the user's ICICI (iWish) account is linked. */
    fun isBankAccountLinked() = investments.value?.data.orEmpty().any { it.schemeId == "IWish" && it.status == "LINKED" }

    private var neoMasterSavingPlanId = ""
    /**
     * Sent with the scheme in setSchemeId.
     */
    fun setNeoMasterSavingPlanId(id: String) { neoMasterSavingPlanId = id }

    private val schedule = MutableLiveData<Resource<NeoSavingPlanResponse>?>()
    fun scheduleResult(): LiveData<Resource<NeoSavingPlanResponse>?> = schedule

    /** Puts the plan (created here when it is not yet) on the chosen instrument. */
    fun setSchemeId(schemeId: String?) {
        val details = planDetails
        // An unnamed plan takes the typed title, or else a name built from the category: category
        // "Car" with no title gives "Saving for Car".
        if (details.name.isEmpty()) details.name = request.title.ifEmpty { "Saving for ${savingCategory?.name.orEmpty()}" }
        Resource.load(schedule) {
            // The current plan is reused. Only without one is a plan created, through createPlan
            // so the category template applies, and stored before the scheme call, so a failed
            // setScheme still leaves the new plan current.
            val plan = savingPlanResponse ?: createPlan(details).also { savingPlanResponse = it }
            repo.setScheme(plan.id, schemeId.orEmpty(), neoMasterSavingPlanId).also { savingPlanResponse = it }
        }
    }

    /** Runs [block] off the main thread; [onDone] gets its result or error on the main thread. */
    private fun <T> fetch(block: () -> T, onDone: (Resource<T>) -> Unit) = MutableLiveData<Resource<T>?>().also { live ->
        live.observeForever { rs -> if (rs != null && rs.status != Resource.Status.LOADING) onDone(rs) }
        // Each fetch has its own holder, observed forever; onDone gets only the final SUCCESS or
        // ERROR.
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
    /**
     * Starts false, so an observer first sees that no refresh is needed.
     */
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

    /** Loads the plan (an MF plan with its fund's figures, which its withdraw and add money read), then its transactions and its scheme. */
    fun loadPlan(id: String) {
        // An empty id loads nothing and posts no events.
        if (id.isEmpty()) return
        // For a mutual-fund plan, the same background block swaps in the mutual-fund repository's
        // plan. The three fetches run in parallel and report in any order, and an error posts no
        // plan event.
        fetch({ repo.plan(id).let { if (it.isMutualFund) mf.repo.mfPlan(id) else it } }) { rs -> rs.data?.let { savingPlanResponse = it; planDetailsStates.value = Event(it) } }
        // An error still posts an Event, with an empty list.
        fetch({ repo.transactions(id) }) { rs -> transactions.value = Event(rs.data.orEmpty()) }
        // Posted only when the pending details arrive; an error posts nothing.
        fetch({ repo.pendingDetails(id) }) { rs -> rs.data?.let { schemeDetails.value = Event(it) } }
    }

    fun disableAutoSave() {
        val id = savingPlanResponse?.id ?: return
        // Without a current plan nothing is sent. The returned plan replaces the current one and
        // goes out as an auto-save event.
        fetch({ repo.disableAutoSave(id) }) { rs -> rs.data?.let { savingPlanResponse = it; autoSave.value = Event(it) } }
    }

    // The mutual-fund first save.
    private val mf = MutualFundState(this)
    private var paymentAmount = ""
    val orderNumber get() = mf.orderNumber
    /**
     * The listener runs first and stores the data as mf.personal, then the Event is posted, so a
     * screen handling it already finds personalDetails() filled. addListener ignores the handled
     * flag.
     */
    fun fetchPersonalDetails() = mf.load({ e -> e.addListener { r -> r.data?.let { mf.personal = it } }; mf.personalResult.value = e }) { mf.repo.personalDetails() }
    fun personalDetails() = mf.personal
    fun createPlanResult(): LiveData<Event<Resource<NeoSavingPlanResponse>>?> = planResult
    fun personalDetailsResult(): LiveData<Event<Resource<ai.meltabex.android.saving_plan.mf.MutualFundRepository.PersonalDetails>>?> = mf.personalResult
    fun savingPlansResult(): LiveData<Event<Resource<List<NeoSavingPlanResponse>>>?> = mf.plansResult
    /**
     * Becomes true as soon as setPaymentMode is called, whatever the order's outcome.
     */
    fun isFirstActionCompleted() = mf.firstActionCompleted
    fun selectedFrequency() = savingPlanResponse?.durationType?.let { Frequency(it) }
    fun selectedCategory() = savingCategory
    /**
     * Returns the same category as selectedCategory.
     */
    fun selectedSubCategory() = savingCategory
    fun goalDetails() = GoalDetails(savingPlanResponse, paymentAmount)
    /**
     * An error still posts FundsSources, with false and an empty list; a reply posts true with the
     * saved ids.
     */
    fun loadFundsSources() = mf.load({ e -> e.addListener { r -> mf.funds.value = Event(ai.meltabex.android.saving_plan.mf.FundsSources(r.data != null, r.data.orEmpty())) } }) { mf.repo.savedUpis() }
    fun fundsSources(): LiveData<Event<ai.meltabex.android.saving_plan.mf.FundsSources>?> = mf.funds

    /** Orders the first save of the plan by [mode] ("I", "DC" or "UPI" from [vpa]); a UPI order is then watched. */
    fun setPaymentMode(mode: String, amount: String, vpa: String) {
        // Set before the order is sent, so it stays true even if the order fails.
        mf.firstActionCompleted = true
        paymentAmount = amount
        // On success the order number is kept and the previous transaction cleared; a UPI order
        // then starts mf.poll. The plan id comes from savingPlanResponse, then from plan.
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
    /**
     * Reloads the investment accounts into mutualFunds and rebuilds the instrument list.
     */
    fun refresh() { Resource.load(mutualFunds) { mf.repo.investments() }; loadInvestmentTypes() }
    fun getKycStatus(): LiveData<Resource<ai.meltabex.android.data.model.InvestmentResponse>?> = kycStatus
    fun setKycReference(reference: String) { kycReference = reference }
    fun retryKycApplication() = Resource.load(kycStatus) { mf.repo.retryKyc(kycReference) }
    /**
     * Always leads to the plan list.
     */
    fun getDirections(): androidx.navigation.NavDirections = Directions(R.id.savingPlanListFragment)
    // Closing an MF plan.
    private val closePlan = MutableLiveData<Resource<NeoSavingPlanResponse>?>()
    private val closeAmount = MutableLiveData<Resource<Double>?>()
    private val closeFee = MutableLiveData<Resource<ai.meltabex.android.data.neo_saving_plan.ExitLoadStatusResponse>?>()
    private val closeReasons = MutableLiveData<Resource<List<String>>?>()
    private val closeError = MutableLiveData<Resource<String>?>()
    private val closeProgress = MutableLiveData<Resource<Boolean>?>()
    private val resumed = MutableLiveData<Resource<NeoSavingPlanResponse>?>()
    fun savingPlanResponse() = savingPlanResponse
    fun selectedReason() = reason
    fun planData(): LiveData<Resource<NeoSavingPlanResponse>?> = closePlan
    fun amountData(): LiveData<Resource<Double>?> = closeAmount
    fun loadFeeData(): LiveData<Resource<ai.meltabex.android.data.neo_saving_plan.ExitLoadStatusResponse>?> = closeFee
    fun reasonData(): LiveData<Resource<List<String>>?> = closeReasons
    fun errorData(): LiveData<Resource<String>?> = closeError
    /**
     * The same holder postClose loads into, so both close routes report through resultData.
     */
    fun resultData(): LiveData<Resource<NeoSavingPlanResponse>?> = closeResult
    fun progressData(): LiveData<Resource<Boolean>?> = closeProgress
    fun resumeState(): LiveData<Resource<NeoSavingPlanResponse>?> = resumed
    /**
     * An error reaches closeError as a SUCCESS resource carrying the message, so observers read
     * its data, not its status; any other result goes to target.
     */
    private fun <T> loadOrTell(target: MutableLiveData<Resource<T>?>, block: () -> T) = mf.load({ e ->
        e.addListener { r -> if (r.status == Resource.Status.ERROR) closeError.value = Resource.success(r.message.orEmpty()) else target.value = r }
    }, block)
    fun loadInitialData() = loadOrTell(closeReasons) { mf.repo.closeReasons() }

    /** Shows the plan and its balance and asks the server for the exit load on all of it. */
    fun initialize(id: String, balance: String) {
        // With no current plan, closePlan is set to null.
        closePlan.value = savingPlanResponse?.let { Resource.success(it) }
        // The balance must parse as a Double, or NumberFormatException is thrown on the calling
        // thread before any request is sent.
        closeAmount.value = Resource.success(balance.toDouble())
        // The exit load is asked for on the whole balance.
        loadOrTell(closeFee) { mf.repo.exitLoad(id, balance) }
    }

    fun submitWithdraw(id: String, amount: String, type: String, fee: Double, reason: String, other: String) {
        // Progress is set on before the call and off when the result arrives, success or error.
        closeProgress.value = Resource.success(true)
        mf.load({ e -> e.addListener { r -> closeProgress.value = Resource.success(false); r.data?.let { savingPlanResponse = it }; closeResult.value = r } }) {
            // The amount is sent as the string given, under the key amount.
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
    val errorEvent = MutableLiveData<Event<String>?>()
    private val statusEvent = MutableLiveData<Event<Boolean>?>()
    var bankDetails: ai.meltabex.android.saving_plan.mf.FolioBankDetails? = null
    fun getNeoSavingPlan() = savingPlanResponse
    fun getSavingPlanUpdates(): LiveData<Resource<NeoSavingPlanResponse>?> = planUpdates
    fun refreshSavingPlan(id: String) = mf.load({ e -> e.addListener { r -> r.data?.let { savingPlanResponse = it }; planUpdates.value = r } }) { mf.repo.mfPlan(id) }
    /**
     * Returns the flag set by setLoading.
     */
    fun isProcessing() = loading
    fun getStatesEvent(): LiveData<Event<ai.meltabex.android.data.neo_saving_plan.ExitLoadStatusResponse>?> = statesEvent
    fun getToastEvent(): LiveData<Event<String>?> = toastEvent
    fun getLoadingEvent(): LiveData<Event<Boolean?>?> = loadingEvent
    fun getWithdrawEvent(): LiveData<Event<NeoSavingPlanResponse>?> = withdrawEvent
    fun getErrorEvent(): LiveData<Event<String>?> = errorEvent
    fun getStatusEvent(): LiveData<Event<Boolean>?> = statusEvent
    fun calculateExitLoad(id: String, amount: String) = mf.load({ e -> e.addListener { r ->
        r.data?.let { statesEvent.value = Event(it) } ?: run { toastEvent.value = Event(r.message.orEmpty()) } } }) { mf.repo.exitLoad(id, amount) }
    /**
     * An empty string when no bank details are loaded.
     */
    fun getBankAccountId() = bankDetails?.id.orEmpty()
    /**
     * An error, or a reply whose id is empty, leaves bankDetails null.
     */
    fun fetchBankDetails() = mf.load({ e -> e.addListener { r -> bankDetails = r.data?.takeIf { it.id.isNotEmpty() } } }) { mf.repo.bankDetails() }

    /** Withdraws [amount] by [method] (IMPS or normal) to the folio's bank account. */
    fun withdraw(id: String, amount: String, method: String, fee: Double, bankAccountId: String, reason: String) = mf.load({ e -> e.addListener { r ->
        loadingEvent.value = Event(false)
        // Loading is turned off first. A plan reply becomes current and goes out as a withdraw
        // event; otherwise the message goes to errorEvent, the same holder the folio calls report
        // to.
        r.data?.let { savingPlanResponse = it; withdrawEvent.value = Event(it) } ?: run { errorEvent.value = Event(r.message.orEmpty()) }
    } }) { mf.repo.withdraw(id, mapOf("amount" to amount, "method" to method.lowercase(), "fee" to fee, "bankAccountId" to bankAccountId, "reason" to reason)) }
    /**
     * true installs a handler that consumes every back press; false removes it.
     */
    fun enableBack(enabled: Boolean) { backHandler = if (enabled) ({ true }) else null }

    // The long-term plan: save-and-activate the plan created in this flow, confirmed by OTP.
    class OriginalPlanDetails(val maxAmount: Number?, val planName: String, val reference: String, val code: String)
    /** The plan as created: its target is the most it saves. */
    val originalPlanDetails get() = savingPlanResponse?.let { OriginalPlanDetails(it.targetAmount, it.neoSavingPlanName, it.id, it.schemeInfo?.schemeId.orEmpty()) }
    /** The activation's result; a screen that acts on it empties it. */
    val planResource = MutableLiveData<Resource<NeoSavingPlanResponse>?>()
    /** Sends the monthly amount and auto-save day; the server answers by sending an OTP. */
    fun activatePlan(details: PlanDetails) = planResource.loadPlan { repo.activateLongTerm(details) }
    /**
     * The same plan OTP request as close, edit and add funds.
     */
    fun requestOtp() = sendPlanOtp()
    private val verifyResult = result<NeoSavingPlanResponse>()
    fun getVerifyOtpResult(): LiveData<Resource<NeoSavingPlanResponse>?> = verifyResult
    /**
     * Sends the typed otp and the plan's installment amount. It shares its name with
     * verifyOtp(otp), which is for the folio.
     */
    fun verifyOtp() = verifyResult.loadPlan { repo.verifyOtp(planId(), otp, planDetails.installmentAmount) }
    // MF add money (amount → source → the gateway's page or the UPI wait) and auto-save by UPI.
    private val saveResult = MutableLiveData<Resource<NeoSavingPlanResponse>?>()
    fun getSavingPlanSaveInput() = planDetails
    /**
     * Creates a new plan from the given details and makes it current; it goes through repo.create
     * directly, not createPlan.
     */
    fun saveSavingPlan(details: PlanDetails) = Resource.load(saveResult) { repo.create(details).also { savingPlanResponse = it } }
    fun getSaveSavingPlanResult(): LiveData<Resource<NeoSavingPlanResponse>?> = saveResult
    val fundsResource = MutableLiveData<Resource<List<String>>?>()
    /**
     * The UPI order made by selectSource.
     */
    val sourcesResource = MutableLiveData<Resource<ai.meltabex.android.saving_plan.mf.MutualFundOrder>?>()
    /** Loads the saved UPI ids; an order made before is not shown again. */
    fun initialize() { sourcesResource.value = null; Resource.load(fundsResource) { mf.repo.savedUpis() } }
    /**
     * Only a UPI order records its number here; no polling is started by this call.
     */
    fun selectSource(id: String, mode: String, amount: String, upi: String = "") = Resource.load(sourcesResource) {
        mf.repo.createOrder(id, mode, amount, upi).also { if (mode == "UPI") mf.orderNumber = it.orderNumber }
    }
    var isTimerAddMoneyFragmentVisible = false
    val onboardingStatusEventLiveData = MutableLiveData<Event<Boolean>?>()
    var planName: String? = null
    fun getAppLevelMultipleId() = mf.orderNumber
    /**
     * Both getters return the same mutual-fund order number.
     */
    fun getMultipleId() = mf.orderNumber

    /** The auto-save mandate's state from the server: approved, or declined (an error). */
    fun getTransactionStatus(): LiveData<Resource<ai.meltabex.android.saving_plan.mf.MutualFundOrder>?> =
        androidx.lifecycle.Transformations.map(mf.transaction) { r -> if (r?.data?.status == "FAILED") Resource.error("The auto save was not approved") else r }
    private val savedUpiIds = MutableLiveData<List<String>?>()
    fun savedUpis(): LiveData<List<String>?> = savedUpiIds
    /**
     * An error posts null.
     */
    fun fetchSavedUpis() = mf.load({ e -> e.addListener { r -> savedUpiIds.value = r.data } }) { mf.repo.savedUpis() }
    private val planEvents = MutableLiveData<Event<List<NeoSavingPlanResponse>?>?>()
    fun planEvents(): LiveData<Event<List<NeoSavingPlanResponse>?>?> = planEvents
    /**
     * The single plan is wrapped in a list; an error posts null inside the Event.
     */
    fun fetchPlan(id: String) = mf.load({ e -> e.addListener { r -> planEvents.value = Event(r.data?.let { listOf(it) }) } }) { repo.plan(id) }
    private val autoSaveEvents = MutableLiveData<Event<Resource<ai.meltabex.android.saving_plan.mf.MutualFundOrder>>?>()
    fun autoSaveEvents() = autoSaveEvents
    private val upiEvents = MutableLiveData<Event<String>?>()
    /**
     * Carries auto-save error messages from setupAutoSave.
     */
    fun upiEvents(): LiveData<Event<String>?> = upiEvents

    /** Sets up the plan's auto-save from [upi]; a mandate still to approve is then watched. */
    fun setupAutoSave(planId: String, mode: String, type: String, upi: String, startDate: String) = mf.load({ e -> e.addListener { r ->
        r.data?.takeIf { it.status == "PENDING" }?.let { mf.orderNumber = it.orderNumber; mf.transaction.value = null; mf.poll(it.orderNumber) }
        if (r.status == Resource.Status.ERROR) upiEvents.value = Event(r.message.orEmpty())
        // The raw Event goes to autoSaveEvents after the listener has run. An empty planId
        // argument falls back to planId().
        autoSaveEvents.value = e
    } }) { mf.repo.autoSave(planId.ifEmpty { planId() }, mapOf("mode" to mode, "type" to type, "upi" to upi, "startDate" to startDate)) }
    // After the instrument, the initial deposit from the linked bank account, then auto-save → created.
    private val activation = result<NeoSavingPlanResponse>()
    fun activationResult(): LiveData<Resource<NeoSavingPlanResponse>?> = activation
    /**
     * Clears the last activation result so a screen does not act on it again.
     */
    fun resetState() { activation.value = null }
    /** A plan without a target has no limit of its own on the initial deposit. */
    fun isDefaultLimit() = planDetails.amount <= 0
    /** An open-ended plan has no target: auto-save spreads the most a plan may hold. */
    fun isMaxAmountPlan() = planDetails.type == "OPEN_ENDED"
    private var account: LinkedAccount? = null
    fun selectedAccount() = account
    /**
     * Built with an empty holder name and a display label of the fixed prefix plus the last four
     * digits, so account 1234567890 shows as the prefix followed by 7890; an error leaves the
     * account unchanged.
     */
    fun loadSelectedAccount() = fetch({ ai.meltabex.android.domain.bankaccount.BankValidationRepository((getApplication<Application>() as MeltabexNeobankApplication).serviceProvider).savingPlan() }) { rs ->
        rs.data?.let { account = LinkedAccount("", "ICICI-${it.accountNumber.takeLast(4)}", it.accountNumber) }
    }
    private var step = 0
    fun currentStep() = step
    /**
     * Only advances the step: save(request, 2) makes currentStep() 3.
     */
    fun save(request: ai.meltabex.android.data.model.FinancialFreedomPlanRequest, step: Int) { this.step = step + 1 }
    /** Activates the plan with the initial deposit, then sets up [autoSave] where it is given. */
    fun activate(autoSave: SavingPlanRequest?) = activation.loadPlan {
        val request = planDetails()
        // Without a current plan or currentPlanId, the plan is first created through createPlan
        // and made current. The deposit's amount, account number and display name come from
        // planDetails().
        val plan = repo.activate(planId().ifEmpty { createPlan(planDetails).also { savingPlanResponse = it }.id }, mapOf("amount" to request.amountText(), "accountNumber" to request.accountNumber(), "displayName" to request.displayName()))
        // When auto-save is given, its reply is the result and the current plan; otherwise the
        // activated plan is.
        autoSave?.let { money.autoSave(plan.id, it) } ?: plan
    }
    // The plan-created screen: the projection, then into opening the mutual-fund account.
    private val accounts = MutableLiveData<Resource<List<shared.app.main.ui.plancreated.InvestmentAccount>>?>()
    /**
     * Empty until loadInvestmentAccounts succeeds.
     */
    fun investmentAccounts() = accounts.value?.data.orEmpty()
    fun loadInvestmentAccounts() = Resource.load(accounts) { repo.investmentAccounts() }
    var investmentDetail: shared.app.main.data.plan.InvestmentDetail? = null; private set
    fun setInvestmentDetail(detail: shared.app.main.data.plan.InvestmentDetail) { investmentDetail = detail }
    var accountId = ""; private set
    fun setAccountId(id: String) { accountId = id }
    var bankAccount: shared.app.main.ui.plancreated.BankAccount? = null; private set
    fun setBankAccount(account: shared.app.main.ui.plancreated.BankAccount) { bankAccount = account }
    var profileDetails: Map<String, String>? = null; private set
    fun setProfileDetails(details: Map<String, String>?) { profileDetails = details }
    // MF onboarding — the step tracker (steps, PAN, Signzy link, the plan's scheme), MF info and the folio.
    private val steps = MutableLiveData<Resource<List<StepItem>>?>()
    private val panResult = MutableLiveData<Resource<ai.meltabex.android.data.model.InvestmentResponse>?>()
    private val schemeInfo = MutableLiveData<Resource<ai.meltabex.android.saving_plan.mf.SchemeInfoResponse>?>()
    private val stepPlan = MutableLiveData<Resource<ai.meltabex.android.data.model.PlanDetailsModel>?>()
    private var fetching = false
    fun getStepsLiveData(): LiveData<Resource<List<StepItem>>?> = steps
    fun getPanLiveData(): LiveData<Resource<ai.meltabex.android.data.model.InvestmentResponse>?> = panResult
    fun getDocumentsLiveData(): LiveData<Resource<ai.meltabex.android.saving_plan.mf.SchemeInfoResponse>?> = schemeInfo
    fun getKycLiveData(): LiveData<Resource<List<ai.meltabex.android.data.model.InvestmentResponse>>?> = mutualFunds
    fun getBankLiveData(): LiveData<Resource<ai.meltabex.android.data.model.PlanDetailsModel>?> = stepPlan
    /**
     * The first read while the holder is still null also starts loading the scheme info.
     */
    fun getMfInfo(): LiveData<Resource<ai.meltabex.android.saving_plan.mf.SchemeInfoResponse>?> = schemeInfo.also { if (it.value == null) fetchSchemeInfo() }
    /**
     * Null until fetchSchemeInfo succeeds.
     */
    fun getSignzyUrl() = schemeInfo.value?.data?.signzyUrl
    fun fetchSchemeInfo() = Resource.load(schemeInfo) { mf.repo.schemeInfo() }
    fun setFetching(value: Boolean) { fetching = value }

    /** The steps again, and the current plan's scheme; skipped while a refresh runs. */
    fun refreshSteps() {
        // Skipped while a refresh is running; fetching is cleared when the steps reply arrives, or
        // by setFetching(false).
        if (fetching) return
        fetching = true
        mf.load({ e -> e.addListener { r -> fetching = false; steps.value = r } }) { mf.repo.steps() }
        // The plan's pending details load only when there is a current plan, and the fetching
        // guard does not cover them.
        savingPlanResponse?.id?.let { id -> Resource.load(stepPlan) { repo.pendingDetails(id) } }
    }
    /**
     * Reloads the investment accounts the PAN checks read, and the instrument list as well.
     */
    fun refreshPan() = refresh()
    fun getPlanDetails() = stepPlan.value?.data
    /** The server has answered whether the user has a PAN. */
    fun isPanRequired() = mutualFunds.value?.status == Resource.Status.SUCCESS
    /**
     * True unless some MUTUAL_FUNDS account already has a PAN, so it is also true before the
     * accounts load.
     */
    fun shouldShowPanInput() = mutualFunds.value?.data.orEmpty().none { it.type == "MUTUAL_FUNDS" && it.pan.isNotEmpty() }
    fun submitPan(pan: String) = Resource.load(panResult) { mf.repo.submitPan(pan) }

    // The folio: options, personal and other details, then the bank account confirmed by OTP.
    private val options = MutableLiveData<Resource<ai.meltabex.android.data.model.PersonalDetailsOptions>?>()
    // The results that move the screens on are events, so a screen gone back to does not move on again.
    private val personalSubmitted = MutableLiveData<Event<Resource<Any?>>?>()
    private val otherSubmitted = MutableLiveData<Event<Resource<Any?>>?>()
    val userDataEvent = MutableLiveData<Resource<Any?>?>()
    val productEvent = MutableLiveData<Event<Resource<ai.meltabex.android.saving_plan.mf.FolioBankDetails>>?>()
    val bankEvent = MutableLiveData<Resource<ai.meltabex.android.data.model.PersonalDetailsOptions>?>()
    val incomeEvent = MutableLiveData<Resource<String>?>()
    val submitEvent = MutableLiveData<Event<Resource<Any?>>?>()
    val otpRequestEvent = MutableLiveData<Event<Resource<Any?>>?>()
    private var enteredBank: ai.meltabex.android.saving_plan.mf.FolioBankDetails? = null
    private var income: String? = null
    fun fetchPersonalDetailsOptions() = Resource.load(options) { mf.repo.folioOptions() }
    fun getPersonalDetailsOptions(): LiveData<Resource<ai.meltabex.android.data.model.PersonalDetailsOptions>?> = options
    fun getFolioCreationStatus(): LiveData<Event<Resource<Any?>>?> = personalSubmitted
    fun submitFolioOtherDetailsState(): LiveData<Event<Resource<Any?>>?> = otherSubmitted
    fun submitPersonalDetails(occupation: String, income: String, cob: String, sourceOfIncome: String, pep: String) {
        // Kept so that loadBanks can post it with the bank options later.
        this.income = income
        // The result Event goes straight to personalSubmitted; errors are not routed to
        // errorEvent.
        mf.load({ personalSubmitted.value = it }) { mf.repo.folio("personal", mapOf("occupation" to occupation, "income" to income, "cob" to cob, "sourceOfIncome" to sourceOfIncome, "pep" to pep)) }
    }
    fun submitOtherDetails(nationality: String, citizenship: String, residence: String, taxResident: String, placeOfBirth: String) =
        mf.load({ otherSubmitted.value = it }) { mf.repo.folio("other", mapOf("nationality" to nationality, "citizenship" to citizenship, "residence" to residence, "taxResident" to taxResident, "placeOfBirth" to placeOfBirth)) }

    /** Runs [block]; its result goes to [target], its error to [errorEvent] (shared with withdraw). */
    private fun <T> folioCall(post: (Resource<T>) -> Unit, block: () -> T) = mf.load({ e -> e.addListener { r ->
        if (r.status == Resource.Status.ERROR) errorEvent.value = Event(r.message.orEmpty()) else post(r) } }, block)
    /**
     * A bank record with an empty id becomes null in both userDataEvent and bankDetails.
     */
    fun loadBankDetails() = folioCall({ userDataEvent.value = it }) { mf.repo.bankDetails().takeIf { it.id.isNotEmpty() }.also { bankDetails = it } }
    /**
     * Once the options arrive, the income from submitPersonalDetails is posted too, if there is
     * one.
     */
    fun loadBanks() = folioCall({ bankEvent.value = it; income?.let { incomeEvent.value = Resource.success(it) } }) { mf.repo.folioOptions() }
    fun accountDetails() = enteredBank
    fun createFolio(paymentMode: String, mandateNumber: String, accountNumber: String, bank: String, bankCode: String, ifsc: String, income: String, pep: String, usCitizen: String) {
        // The entered bank is stored with an empty id before the request goes out, so
        // accountDetails returns it even if the request fails.
        enteredBank = ai.meltabex.android.saving_plan.mf.FolioBankDetails("", bank, accountNumber, ifsc, income)
        folioCall({ submitEvent.value = Event(it) }) { mf.repo.folio("", mapOf("paymentMode" to paymentMode, "mandateNumber" to mandateNumber, "accountNumber" to accountNumber, "bank" to bank,
            "bankCode" to bankCode, "ifsc" to ifsc, "income" to income, "pep" to pep, "usCitizen" to usCitizen)) }
    }
    /**
     * submitFolio and verifyOtp(otp) both report through productEvent.
     */
    fun submitFolio() = folioCall({ productEvent.value = Event(it) }) { mf.repo.submitFolio() }
    /**
     * A verified OTP's reply becomes the folio's bankDetails.
     */
    fun verifyOtp(otp: String) = folioCall({ productEvent.value = Event(it) }) { mf.repo.verifyFolioOtp(otp).also { bankDetails = it } }
    fun resendOtp() = folioCall({ otpRequestEvent.value = Event(it) }) { mf.repo.folio("otp", null) }
    // The pending-plan tracker (PendingPlanFragment): the plan shown, its step and where its taps lead.
    private val pendingPlanRoute = MutableLiveData<Event<androidx.navigation.NavDirections>?>()
    fun pendingPlanRoute(): LiveData<Event<androidx.navigation.NavDirections>?> = pendingPlanRoute
    fun isExistingPlan() = currentPlanId != null
    /**
     * loadPlan ignores an empty id, so with no currentPlanId nothing loads.
     */
    fun loadExistingPlan() = loadPlan(currentPlanId.orEmpty())
    fun loadNewPlan() = loadPlan(savingPlanResponse?.id.orEmpty())

    /** The tracker's step: INITIALIZE until the first deposit is made, then the plan's sub-status (PENDING / FAILURE). */
    fun planStatus() = savingPlanResponse?.let { if (it.status == NeoSavingPlanResponse.INITIATED) "INITIALIZE" else it.subStatus }
    /**
     * Opens the plan details with this plan's id and marks it as a pending plan.
     */
    fun onPlanHeadClicked() { pendingPlanRoute.value = Event(Directions(R.id.fragmentSavingPlanDetails2,
        androidx.core.os.bundleOf("key_plan_id" to planId(), "key_is_pending_plan" to true))) }
    /**
     * Add money opens with the plan's siAmount as text, or an empty string when there is none.
     */
    fun onStepClicked() { pendingPlanRoute.value = Event(app.common.ui.savingplan.SavingPlanNavDirections.actionToAddMoney(false, savingPlanResponse?.siAmount?.toString().orEmpty())) }
    /**
     * A retry takes the same route as tapping the step.
     */
    fun onRetryPaymentClicked() = onStepClicked()

    // The instrument list (InvestmentTypeListFragment): the saving paths' schemes, the target amount, its check.
    class AmountInput(private val vm: SavingPlanViewModel) {
        // Reads and writes go straight to the current planDetails on each access, so replacing
        // planDetails (resetPlan) does not break the link.
        var amount get() = vm.planDetails.amount; set(value) { vm.planDetails.amount = value }
        val categoryLabel get() = vm.customSavingCategory.orEmpty()
        val text: String? get() = vm.planDetails.installment
    }
    val amountInput = AmountInput(this)
    val amountDetail: PlanDetails? get() = planDetails
    val investmentListLiveData = MutableLiveData<Event<List<shared.app.main.data.plan.InvestmentDetail>>?>()
    val planStatusLiveData = MutableLiveData<Event<Boolean>?>()
    val validationLiveData = MutableLiveData<Event<Boolean>?>()
    val navigationLiveData = MutableLiveData<Event<androidx.navigation.NavDirections>?>()
    val errorLiveData = MutableLiveData<Event<String>?>()
    /**
     * Checks the linked account and builds the list in one background block.
     */
    private fun loadInvestmentTypes() = fetch({
        val linked = repo.investments().any { it.schemeId == "IWish" && it.status == "LINKED" }
        // Schemes from every saving path are flattened and deduplicated by schemeId, keeping the
        // first. The last argument is true only for the IWish scheme when no linked IWish account
        // exists.
        repo.paths().savingPath.flatMap { it.schemeInfo }.distinctBy { it.schemeId }
            .map { shared.app.main.data.plan.InvestmentDetail(it.schemeId, it.neoMasterSavingPlanId, it.schemeName, it.schemeId == "IWish" && !linked) }
    }) { rs -> rs.data?.let { investmentListLiveData.value = Event(it) } ?: run { errorLiveData.value = Event(rs.message.orEmpty()) } }

    /** The target (or [amount]) must be ₹1 to ₹5,00,000 for an instrument. */
    fun validateAmount(amount: Int?) {
        // Example: null with a target of 0 fails; 500000 passes and 500001 fails.
        val valid = (amount ?: planDetails.amount) in 1..500000
        if (!valid) errorLiveData.value = Event("The amount needs to be between ₹1 and ₹5,00,000")
        // The outcome is always posted; the message above is posted only on failure.
        validationLiveData.value = Event(valid)
    }
    /**
     * The new object goes through the planDetails setter, so an amount of 0 is replaced by the
     * template's amount when a template is set.
     */
    fun resetPlan() { planDetails = PlanDetails() }

    /**
     * Clearing the order number makes any mf.poll loop exit at its next check.
     */
    override fun onCleared() { mf.orderNumber = null }
}

/**
 * A holder for the account used by the initial deposit; loadSelectedAccount builds it with an
 * empty holder name.
 */
class LinkedAccount(private val holder: String, private val display: String, private val number: String) {
    fun holderName() = holder
    fun displayName() = display
    fun accountNumber() = number
}

// The mutual-fund first save (amount, source, order, UPI wait).
class MutualFundState(private val vm: SavingPlanViewModel) {
    /**
     * lazy builds the repository on first use, from the view model's application.
     */
    val repo by lazy { ai.meltabex.android.saving_plan.mf.MutualFundRepository((vm.getApplication<MeltabexNeobankApplication>()).serviceProvider) }
    /**
     * Starts as an empty PersonalDetails and is replaced by fetchPersonalDetails.
     */
    var personal = ai.meltabex.android.saving_plan.mf.MutualFundRepository.PersonalDetails()
    val personalResult = MutableLiveData<Event<Resource<ai.meltabex.android.saving_plan.mf.MutualFundRepository.PersonalDetails>>?>()
    val plansResult = MutableLiveData<Event<Resource<List<NeoSavingPlanResponse>>>?>()
    val funds = MutableLiveData<Event<ai.meltabex.android.saving_plan.mf.FundsSources>?>()
    val submission = MutableLiveData<Event<Resource<ai.meltabex.android.saving_plan.mf.MutualFundOrder>>?>()
    /**
     * Set by mf.poll when an order leaves PENDING, and cleared before each new order is watched.
     */
    val transaction = MutableLiveData<Resource<ai.meltabex.android.saving_plan.mf.MutualFundOrder>?>()
    /**
     * Volatile because the poll thread reads it while the main thread may change it; setting
     * another number or null ends the running poll.
     */
    @Volatile var orderNumber: String? = null
    var firstActionCompleted = false

    /** Runs [block] off the main thread and hands its result to [post] as an event. */
    fun <T> load(post: (Event<Resource<T>>) -> Unit, block: () -> T) {
        val target = MutableLiveData<Resource<T>?>()
        // The holder is observed forever. Only the final SUCCESS or ERROR is wrapped in a new
        // Event and passed to post.
        target.observeForever { rs -> if (rs != null && rs.status != Resource.Status.LOADING) post(Event(rs)) }
        // A new holder for each call, so results of separate calls never overwrite each other.
        Resource.load(target, block)
    }

    /** Asks the server about the order every 2 s until it is paid or failed. */
    fun poll(number: String) = Thread {
        // The loop runs only while this order is the current one, so starting a poll for another
        // order ends the old thread at its next check.
        while (orderNumber == number) {
            // A failed request counts as no answer and is retried after the pause.
            val order = try { repo.order(number) } catch (e: Exception) { null }
            // Any status other than PENDING ends the loop. postValue hands the order to the main
            // thread.
            if (order != null && order.status != "PENDING") { transaction.postValue(Resource.success(order)); return@Thread }
            // A pause of 2 s between requests; a slow reply lengthens the gap.
            Thread.sleep(2000)
        }
    }.apply { isDaemon = true }.start()
}

/**
 * Wraps the plan's durationType as selectedFrequency returns it.
 */
data class Frequency(val value: String)

class GoalDetails(private val plan: NeoSavingPlanResponse?, private val amount: String) {
    /**
     * An empty name when there is no current plan.
     */
    fun goalName() = plan?.neoSavingPlanName.orEmpty()
    fun initialAmount() = amount
    fun subCategory(): String? = null
}
