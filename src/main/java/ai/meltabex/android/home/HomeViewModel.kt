/*
 * Holds the state of the home tabs (summary, SMS sync, spending, accounts, profile, wellness and
 * savings) in one AndroidViewModel built on the repositories of the application's repoProvider.
 * Most server calls go through background(), which runs them on a shared cached thread pool and
 * posts results through a main-looper Handler into MutableLiveData. Resource.load fills the
 * Resource-typed sources, and a few account and transaction loads start raw threads and use
 * postValue. Plain flags such as smsSyncing and summaryLoaded are written on the main thread and
 * read by the screens and helpers. A successful syncSms stores its tracking id, then reloads the
 * summary and spending, while a failure leaves smsSyncPending for a retry; choices that must
 * outlive the process go to SharedPrefSource under the keys in the companion.
 */
package ai.meltabex.android.home

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.data.account.create.Profile
import ai.meltabex.android.data.account.create.BankAccount
import ai.meltabex.android.data.account.create.BasicDetails
import ai.meltabex.android.data.account.create.StepReply
import ai.meltabex.android.data.creditoption.CreditOptionResponse
import ai.meltabex.android.data.local.SharedPrefSource
import ai.meltabex.android.data.model.Account
import ai.meltabex.android.data.model.Blog
import ai.meltabex.android.data.model.BudgetMonth
import ai.meltabex.android.data.model.Category
import ai.meltabex.android.data.model.Notification
import ai.meltabex.android.data.model.SpendingSummary
import ai.meltabex.android.data.model.Tip
import ai.meltabex.android.data.model.TransactionItem
import ai.meltabex.android.data.model.Transactions
import ai.meltabex.android.data.model.TransactionsSummary
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.data.onboarding.User
import ai.meltabex.android.data.onboarding.v2.EventRequest
import ai.meltabex.android.data.smsstatistics.SmsReadStatisticsResponse
import ai.meltabex.android.data.state.SummaryState
import ai.meltabex.android.util.hasPermission
import ai.meltabex.android.util.formatCurrency
import ai.meltabex.android.util.reset
import android.Manifest
import ai.meltabex.android.data.referral.ReferralRewardResponse
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList
import app.core.main.data.model.AccountsResponse
import app.core.main.data.model.NudgeResponse
import app.core.main.data.model.SmartTip
import app.core.main.home.NudgeItem
import app.core.main.sms.SmsReader
import java.util.concurrent.Executors
import kotlin.concurrent.thread
import ai.meltabex.android.data.home.WellnessHomeResponse
import ai.meltabex.android.data.wellness.UserWellnessRecipesResponse
import ai.meltabex.android.data.wellness.WellnessScoreResponse
import ai.meltabex.android.domain.wellness.WellnessRepository

/**
 * The home screens' state: the selected tab, the saving badge, the summary, spending read from the
 * bank SMS, categories and transactions, and notifications. Server calls run off the main thread.
 */
class HomeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The cast throws ClassCastException if the process runs another Application class, so this
     * view model depends on MeltabexNeobankApplication.
     */
    private val app = application as MeltabexNeobankApplication
    private val authRepo = app.repoProvider.authRepo
    private val homeRepo = app.repoProvider.homeRepo
    private val smsRepo = app.repoProvider.smsRepo
    private val session = app.sharedPrefSource
    /**
     * Work finishes on executor threads, but LiveData.setValue must run on the main thread, so
     * each result is handed back through this handler.
     */
    private val main = Handler(Looper.getMainLooper())

    /**
     * LiveData keeps its last value, so an observer attached later receives the last requested tab
     * again.
     */
    private val selectTabEvent = MutableLiveData<Int>()
    private val savingBadgeCount = MutableLiveData<Int>()
    private val wellnessScoreRequest = MutableLiveData<Int>()
    private val personalizedRequest = MutableLiveData<Int>()
    private val inactivePlansRequest = MutableLiveData<Boolean>()
    private val setBudgetRequest = MutableLiveData<Boolean>()
    private val panReminderRequest = MutableLiveData<Boolean>()

    private val nudgeList = MutableLiveData<List<NudgeResponse>>()
    private val smartTips = MutableLiveData<List<SmartTip>>()
    private val tips = MutableLiveData<List<Tip>>()
    private val balances = MutableLiveData<List<Account>>()
    private val creditCards = MutableLiveData<List<Account>>()
    /**
     * Credit total first, debit total second, as refreshSummary fills them.
     */
    private val transactions = MutableLiveData<Pair<Int, Int>>()
    private val savingPlans = MutableLiveData<List<NeoSavingPlanResponse>>()
    private val profile = MutableLiveData<String>()
    private val permissionState = MutableLiveData<Boolean>()
    private val errors = MutableLiveData<String?>()
    private val loadingState = MutableLiveData<Boolean>()
    private val recommendations = MutableLiveData<List<Blog>>()
    private val wellness = MutableLiveData<Int?>()
    private val smsAnalysisResult = MutableLiveData<SmsReadStatisticsResponse?>()
    private val updateInfo = MutableLiveData<Boolean?>()
    private val creditOptions = MutableLiveData<CreditOptionResponse?>()

    private val smsState = MutableLiveData<Resource<SmsReadStatisticsResponse>?>()
    private val smsWatch = MutableLiveData<SmsReadStatisticsResponse?>()
    private val recommendationState = MutableLiveData<Boolean>()
    private val summaryState = MutableLiveData<Resource<SummaryState>?>()
    private val budgetState = MutableLiveData<Resource<SpendingSummary>?>()
    private val spendingState = MutableLiveData<Resource<SpendingSummary>?>()
    private val categories = MutableLiveData<List<Category>>()
    private val recategorizeState = MutableLiveData<Resource<Transactions.Transaction>?>()

    val notifications = MutableLiveData<Resource<List<Notification>>?>()

    /**
     * Set only after a summary load succeeds, so initialize and retry(false) keep trying until one
     * does.
     */
    private var summaryLoaded = false
    private var hasRecommendations = false
    private var showRecommendations = false
    private var personalizedRecommendations = false
    private var smartTipsLoaded = false
    /**
     * smsSyncing is true from the start of syncSms until its result is posted. smsSyncPending is
     * true from a failed sync until the next success, and SmsRetryRunnable and shouldRetrySms read
     * it.
     */
    private var smsSyncing = false
    private var smsSyncPending = false
    private var smsReadingFinished = false
    private var editBudgetTracked = false
    private var planSource = ""
    private var pendingDeepLink: String? = null
    private var pendingDeepLinkPlanId: String? = null
    private var pendingDeepLinkAmount: Double? = null
    /**
     * Recomputed by each refreshSavingPlans, so any value set from outside lasts only until the
     * next refresh.
     */
    var planCreationInProgress = false
    var shouldOpenSavingPlanFlow = false

    // region host
    /** A tab (0 summary, 1 wellness, 2 spending, 3 saving) that HomeActivity is asked to select. */
    fun selectTabEvent() = selectTabEvent

    fun savingBadgeCount() = savingBadgeCount

    fun isSmsStepDone() = session.getBoolean(KEY_SMS_STEP_DONE)

    fun sendEvent(event: EventRequest) = background { authRepo.sendEvent(event) }

    fun trackEvent(name: String) = app.tracker.trackEvent(name)

    fun userId() = session.getString(SharedPrefSource.KEY_USER_ID)

    fun wellnessScoreRequest() = wellnessScoreRequest

    fun personalizedRequest() = personalizedRequest

    fun inactivePlansRequest() = inactivePlansRequest

    fun setShowRecommendations(show: Boolean) { showRecommendations = show }

    fun setPersonalizedRecommendations(personalized: Boolean) { personalizedRecommendations = personalized }

    fun requestRecommendations(personalized: Boolean) = setPersonalizedRecommendations(personalized)

    fun setPlanSource(source: String) { planSource = source }

    fun isPlanCreationInProgress() = planCreationInProgress

    /** Opens the saving tab, which starts the saving plan flow. */
    fun createSavingPlan() {
        // The flag is set before the tab event so that the saving tab's observer finds it already
        // true when it reacts.
        shouldOpenSavingPlanFlow = true
        selectTabEvent.value = 3
    }

    fun showSetBudget() { setBudgetRequest.value = true }

    /** Set when the set-budget screen is asked for; HomeActivity opens it. */
    fun setBudgetRequest() = setBudgetRequest

    fun showPanReminder() { panReminderRequest.value = true }
    // endregion

    // region summary
    fun nudgeList(): LiveData<List<NudgeResponse>> = nudgeList
    fun smartTips(): LiveData<List<SmartTip>> = smartTips
    fun tips(): LiveData<List<Tip>> = tips
    fun balances(): LiveData<List<Account>> = balances
    fun creditCards(): LiveData<List<Account>> = creditCards
    fun transactions(): LiveData<Pair<Int, Int>> = transactions
    fun savingPlans(): LiveData<List<NeoSavingPlanResponse>> = savingPlans
    fun profile(): LiveData<String> = profile
    fun permissionState(): LiveData<Boolean> = permissionState
    fun errors(): LiveData<String?> = errors
    fun loadingState(): LiveData<Boolean> = loadingState
    fun recommendations(): LiveData<List<Blog>> = recommendations
    fun wellness(): LiveData<Int?> = wellness
    fun smsAnalysisResult(): LiveData<SmsReadStatisticsResponse?> = smsAnalysisResult
    fun updateInfo(): LiveData<Boolean?> = updateInfo
    fun creditOptions(): LiveData<CreditOptionResponse?> = creditOptions

    fun initialize() {
        // Loads only until a load has succeeded. retry(true) reloads regardless.
        if (!summaryLoaded) refreshSummary()
    }

    fun retry(force: Boolean) {
        if (force || !summaryLoaded) refreshSummary()
    }

    fun refreshSummary() {
        // The spinner is turned on before the request and turned off both in the success post and
        // in the error callback.
        loadingState.value = true
        background({
            val summary = homeRepo.summary()
            // All summary fields are published in one main-thread post, so observers never see
            // balances from one response next to tips from another.
            main.post {
                summaryLoaded = true
                // Kept as a plain field for hasRecommendations() and also published through
                // recommendationState for the spending screen.
                hasRecommendations = summary.hasRecommendations
                profile.value = summary.name
                balances.value = summary.balances
                creditCards.value = summary.creditCards
                transactions.value = summary.credit to summary.debit
                smartTips.value = summary.smartTips
                nudgeList.value = summary.nudges
                tips.value = summary.tips
                recommendationState.value = summary.hasRecommendations
                loadingState.value = false
            }
        }) { loadingState.value = false }
    }

    fun hasRecommendations() = hasRecommendations

    fun markTipSeen(id: String) = background { homeRepo.markTipSeen(id) }

    fun dismissNudge(id: String) = background { homeRepo.dismissNudge(id) }

    fun onSmartTipsLoaded() { smartTipsLoaded = true }

    fun wellnessScoreItem(): NudgeItem? = wellness.value?.let { NudgeItem.WellnessScoreNudge(it) }

    /**
     * These loads pass no error callback, so a failure reaches only errors() and the previous
     * value stays.
     */
    fun loadBlogs() = background { homeRepo.blogs().let { main.post { recommendations.value = it } } }

    fun loadCreditOptions() = background { homeRepo.creditOptions().let { main.post { creditOptions.value = it } } }

    fun checkForUpdate() {
        // The installed versionCode is read on the calling thread, and only the server check runs
        // in the background.
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionCode
        background { homeRepo.checkForUpdate(version).let { main.post { updateInfo.value = it.updateAvailable } } }
    }

    /** The plans with an auto-save reminder due. */
    fun reminderPlans(): List<NeoSavingPlanResponse>? = savingPlans.value?.filter { it.autoSaveReminderResponse != null }

    fun getDeepLink() = pendingDeepLink
    fun setDeepLink(link: String?) { pendingDeepLink = link }
    fun getDeepLinkPlanId() = pendingDeepLinkPlanId
    fun setDeepLinkPlanId(id: String?) { pendingDeepLinkPlanId = id }
    fun getDeepLinkAmount() = pendingDeepLinkAmount
    fun setDeepLinkAmount(amount: Double?) { pendingDeepLinkAmount = amount }
    // endregion

    // region SMS
    /** The id of the last SMS the server has read; later SMS are read next. */
    fun smsTrackingId() = session.getString(KEY_SMS_TRACKING_ID)

    /**
     * syncSms passes this query to SmsReader.read on the first sync, when no tracking id is
     * stored.
     */
    fun smsReadQuery() = SmsReader.BANK_SMS

    fun isSmsSyncRunning() = smsSyncing

    fun isSmsSyncPending() = smsSyncPending

    /**
     * Same flag as isSmsSyncRunning, under the name the polling caller uses.
     */
    fun shouldPollSms() = smsSyncing

    fun shouldRetrySms() = smsSyncPending

    /**
     * True after a sync succeeds in this process, or from KEY_SMS_READY, which syncSms persists so
     * the state survives restarts.
     */
    fun isSmsReady() = smsReadingFinished || session.getBoolean(KEY_SMS_READY)

    fun setSmsReadingFinished(finished: Boolean) { smsReadingFinished = finished }

    fun setSmsSyncing(syncing: Boolean) { smsSyncing = syncing }

    /**
     * The step counts as done when permission is granted or the user skipped earlier. granted =
     * false therefore leaves it done after a skip.
     */
    fun setSmsPermissionGranted(granted: Boolean) = session.putBoolean(KEY_SMS_STEP_DONE, granted || isSmsPermissionSkipped())

    fun setSmsPermissionSkipped(skipped: Boolean) {
        session.putBoolean(KEY_SMS_SKIPPED, skipped)
        // Skipping marks the step done. Clearing the skip leaves it done only while READ_SMS is
        // still held.
        session.putBoolean(KEY_SMS_STEP_DONE, skipped || hasSmsPermission())
    }

    private fun isSmsPermissionSkipped() = session.getBoolean(KEY_SMS_SKIPPED)

    /** Skipping the SMS step is allowed once. */
    fun isSkipAllowed() = !isSmsPermissionSkipped()

    private fun hasSmsPermission() = app.hasPermission(Manifest.permission.READ_SMS)

    /** The SMS permission screen shows its denied page while the app can't read SMS. */
    fun isSmsPermissionDenied() = !hasSmsPermission()

    /**
     * Publishes the live permission check so screens can react, for example after the user returns
     * from system settings.
     */
    fun checkSmsPermission() { permissionState.value = hasSmsPermission() }

    fun refreshOnResume() = checkSmsPermission()

    fun onSmsPermissionGranted() {
        // The step is persisted before the sync starts, so it counts as done even if the upload
        // then fails.
        setSmsPermissionGranted(true)
        syncSms()
    }

    fun readSms() = syncSms()

    /** Reads the bank SMS not yet sent (all of them the first time) and sends them to the server. */
    fun syncSms() {
        // smsState becomes non-null on the first call, so a second call while smsSyncing is true
        // returns here. After a result is posted smsSyncing is false, and the next call starts a
        // new sync. Example: the first call sets loading, a repeat call returns, and a call after
        // success runs again.
        if (smsSyncing && smsState.value != null) return
        smsSyncing = true
        // Loading is published before the work starts, which both tells observers and arms the
        // guard above.
        smsState.value = Resource.loading()
        background({
            val trackingId = smsTrackingId()
            // An empty stored id is treated as the first sync, which reads the bank SMS through
            // the query. Later syncs continue from the stored id with SmsReader.track.
            if (trackingId.isEmpty()) SmsReader.read(app, smsReadQuery()) else SmsReader.track(app, trackingId)
            val status = smsRepo.upload()
            // The tracking id and the ready flag are saved on the worker thread before anything is
            // posted, so they persist even if no screen is left to observe the result.
            session.putString(KEY_SMS_TRACKING_ID, status.currentUakId.toString())
            session.putBoolean(KEY_SMS_READY, true)
            main.post {
                // Both flags are cleared on success, so polling stops and no retry is pending. The
                // summary and spending are then reloaded so they include the newly uploaded
                // messages.
                smsSyncing = false
                smsSyncPending = false
                smsAnalysisResult.value = status
                smsState.value = Resource.success(status)
                refreshSummary()
                refresh()
            }
        }) {
            smsSyncing = false
            // Marking the sync pending lets SmsRetryRunnable start it again. The message has
            // already been sent to errors() by background().
            smsSyncPending = true
            smsState.value = Resource.error(it)
        }
    }

    /** Asks the server how far it got with the SMS sent. */
    fun fetchSmsUpdates() = background {
        // One status response updates both the polling watch and the analysis result that
        // refresh() reads for the message count. Failures reach only errors().
        smsRepo.status().let { main.post { smsWatch.value = it; smsAnalysisResult.value = it } }
    }

    fun clearSmsData() {
        // The repository clear runs on the calling thread, unlike the other repository calls here.
        smsRepo.clear()
        smsWatch.value = null
    }
    // endregion

    // region spending
    fun smsStateLiveData(): LiveData<Resource<SmsReadStatisticsResponse>?> = smsState
    fun smsWatchLiveData(): LiveData<SmsReadStatisticsResponse?> = smsWatch
    fun recommendationLiveData(): LiveData<Boolean> = recommendationState
    fun summaryLiveData(): LiveData<Resource<SummaryState>?> = summaryState
    fun budgetLiveData(): LiveData<Resource<SpendingSummary>?> = budgetState
    fun spendingLiveData(): LiveData<Resource<SpendingSummary>?> = spendingState

    /** Loads the month's spending, the notifications and the salary. */
    fun refresh() {
        // Salary, notifications and spending load independently, so one failing does not stop the
        // others.
        fetchSalary()
        Resource.load(notifications) { homeRepo.notifications() }
        spendingState.value = Resource.loading()
        background({
            val spending = homeRepo.spending()
            main.post {
                // The message count comes from the last SMS analysis and is 0 when no analysis has
                // arrived yet.
                summaryState.value = Resource.success(SummaryState(spending, smsAnalysisResult.value?.noOfMessages ?: 0))
                spendingState.value = Resource.success(spending)
            }
        }) { spendingState.value = Resource.error(it); summaryState.value = Resource.error(it) }
    }

    fun setBudget(amount: Double) = Resource.load(budgetState) { homeRepo.setBudget(amount) }

    fun hasTrackedEditBudget() = editBudgetTracked

    fun onEditBudgetClicked() {
        editBudgetTracked = true
        showSetBudget()
    }

    /** The transactions of a category, a page at a time; [onEmpty] runs when it has none. */
    fun getTransactions(categoryId: Int, onEmpty: (() -> Unit)?): LiveData<PagedList<Transactions.Transaction>> {
        // The data source needs the list in order to check for observers, so the list is declared
        // first and assigned below. LivePagedList starts loading only once it is observed, which
        // happens after the assignment.
        lateinit var list: LiveData<PagedList<Transactions.Transaction>>
        val factory = object : androidx.paging.DataSource.Factory<Int, Transactions.Transaction>() {
            override fun create() = object : PageKeyedDataSource<Int, Transactions.Transaction>() {
                // Runs on the shared executor set below. The second argument is the page index,
                // starting at 0, with PAGE_SIZE items per page.
                override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, Transactions.Transaction>) {
                    val result = runCatching { homeRepo.transactions(categoryId, 0, PAGE_SIZE) }
                    val page = result.getOrNull()
                    // A failed request is reported, then treated as an empty page with no next
                    // key, so the list simply ends.
                    result.exceptionOrNull()?.let { e -> main.post { errors.value = e.message ?: "Something went wrong" } }
                    // Told only while the screen still watches the list.
                    if (page != null && page.items.isEmpty()) onEmpty?.let { main.post { if (list.hasActiveObservers()) it() } }
                    // A next key is offered only when the total exceeds one page. Example: 45
                    // transactions give 20 items now and key 1, while 15 give no next key.
                    callback.onResult(page?.items.orEmpty(), null, if ((page?.total ?: 0) > PAGE_SIZE) 1 else null)
                }

                override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, Transactions.Transaction>) {
                    val result = runCatching { homeRepo.transactions(categoryId, params.key, PAGE_SIZE) }
                    val page = result.getOrNull()
                    result.exceptionOrNull()?.let { e -> main.post { errors.value = e.message ?: "Something went wrong" } }
                    // There is another page while the pages loaded so far fall short of the total.
                    // With 45 items, key 1 gives 40 < 45 and yields key 2, and key 2 gives 60 ≥
                    // 45, so it ends.
                    val more = page != null && (params.key + 1) * PAGE_SIZE < page.total
                    callback.onResult(page?.items.orEmpty(), if (more) params.key + 1 else null)
                }

                // loadInitial passes no previous key, so the list never loads backwards and this
                // has nothing to do.
                override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, Transactions.Transaction>) {}
            }
        }
        // Page fetches run on the shared executor instead of the default IO executor of the paging
        // library.
        list = LivePagedListBuilder(factory, PAGE_SIZE).setFetchExecutor(executor).build()
        return list
    }

    fun categories(): LiveData<List<Category>> = categories

    fun loadCategories() = background { homeRepo.categories().let { main.post { categories.value = it } } }

    fun recategorizeState(): LiveData<Resource<Transactions.Transaction>?> = recategorizeState

    /** Each recategorize screen starts without the last one's result. */
    fun clearRecategorizeState() = recategorizeState.reset()

    fun recategorize(transaction: Transactions.Transaction, categoryId: Int, ignored: Boolean) =
        Resource.load(recategorizeState) { homeRepo.recategorize(transaction.id, categoryId, ignored) }

    /**
     * Each call creates and loads its own LiveData, so callers should keep the returned instance
     * rather than calling again for each observer.
     */
    fun budgetHistory(categoryId: Int?): LiveData<Resource<List<BudgetMonth>>?> =
        MutableLiveData<Resource<List<BudgetMonth>>?>().also { Resource.load(it) { homeRepo.budgetHistory(categoryId) } }
    // endregion

    private fun background(block: () -> Unit) = background(block) {}

    /** Runs [block] off the main thread; a failure is shown (errors()) and handed to [onError] on the main thread. */
    private fun background(block: () -> Unit, onError: (String) -> Unit) = executor.execute {
        try {
            block()
        } catch (e: Exception) {
            // A null exception message falls back to this text, so observers of errors() always
            // receive some message.
            val message = e.message ?: "Something went wrong"
            // errors() is set before onError runs, so every failure is shown, whatever the
            // callback then does.
            main.post { errors.value = message; onError(message) }
        }
    }

    private val accountRepo = (application as MeltabexNeobankApplication).repoProvider.accountRepo
    private val ignoredAccounts = MutableLiveData<Resource<List<AccountsResponse.Account>>?>()
    private val accountsList = MutableLiveData<Resource<List<AccountsResponse.Account>>?>()

    fun loadIgnoredAccounts() = Resource.load(ignoredAccounts) { accountRepo.ignoredAccounts() }

    fun ignoredAccounts(): LiveData<Resource<List<AccountsResponse.Account>>?> = ignoredAccounts

    /** The ignored accounts as the last setAccountIgnored left them. */
    fun accountsList(): LiveData<Resource<List<AccountsResponse.Account>>?> = accountsList

    fun setAccountIgnored(accountId: String, ignored: Boolean, accountName: String, accountType: String) =
        Resource.load(accountsList) { accountRepo.setAccountIgnored(accountId, ignored, accountName, accountType) }

    /** Ignoring an account from its detail screen; a toast says so when [isToastVisible]. */
    val ignoreAccountResult = MutableLiveData<Resource<BankAccount>?>()
    var isAccountIgnored = false
        private set

    fun updateIgnoreAccount(accountId: String, isToastVisible: Boolean, accountType: String, bankName: String) {
        // The load is started before the observer is added. observeForever delivers the current
        // value at once, and LOADING values are skipped.
        Resource.load(ignoreAccountResult) { accountRepo.setIgnored(accountId, true, accountType, bankName) }
        ignoreAccountResult.observeForever(object : androidx.lifecycle.Observer<Resource<BankAccount>?> {
            override fun onChanged(value: Resource<BankAccount>?) {
                if (value?.status == Resource.Status.LOADING) return
                // The observer removes itself after the first settled value, whether success or
                // error, so each call attaches one short-lived observer. observeForever is used
                // because a view model has no lifecycle owner.
                ignoreAccountResult.removeObserver(this)
                // A failed result has no data, so it counts as not ignored and no toast is shown.
                isAccountIgnored = value?.data?.ignored == true
                if (isAccountIgnored && isToastVisible) Toast.makeText(getApplication(), "$bankName account ignored", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /** The user's details for account opening, and the status of the account being opened. */
    private val userDetailsResult = MutableLiveData<Resource<BasicDetails>?>()
    /**
     * Holds an empty BasicDetails until loadUserDetails succeeds, and is then replaced from the
     * worker thread inside the load.
     */
    private var userDetails = BasicDetails()
    val statusResult = MutableLiveData<Resource<StepReply>?>()

    fun loadUserDetails() = Resource.load(userDetailsResult) {
        authRepo.getUser().let { BasicDetails(it.fullName, it.email) }.also { userDetails = it }
    }

    fun userDetailsResult(): LiveData<Resource<BasicDetails>?> = userDetailsResult

    fun userDetails() = userDetails

    fun callAccountDetails() = Resource.load(statusResult) { accountRepo.status() }

    private val repos = (application as MeltabexNeobankApplication).repoProvider
    private val homeState = MutableLiveData<Resource<User>?>()

    /** The transactions of the range asked last: totals and the page that came back. */
    val summary = MutableLiveData<TransactionsSummary?>()
    val transactionsResult = MutableLiveData<Failure?>()
    val neobankViewModel = NeobankState()

    fun getHomeState(): LiveData<Resource<User>?> = homeState

    /** The account's first transaction bounds the ranges the user can pick. */
    fun loadInitialPeriod() {
        // refreshing is set on the calling thread, which must be the main thread. The thread below
        // can only use postValue.
        neobankViewModel.refreshing.value = true
        thread {
            try {
                neobankViewModel.period.postValue(repos.upiRepo.firstTransaction())
            } catch (e: Exception) {
                neobankViewModel.errors.postValue(e.message ?: "Could not load your transactions")
            }
            // Runs after either outcome, so the refresh indicator always stops.
            neobankViewModel.refreshing.postValue(false)
        }
    }

    fun fetchTransactions(from: Long, to: Long, offset: Int, pageSize: Int) {
        // These calls start a new thread each time instead of using the shared executor. Failures
        // go to transactionsResult rather than errors().
        loadingState.value = true
        thread {
            try {
                summary.postValue(repos.upiRepo.transactions(from, to, offset, pageSize))
            } catch (e: Exception) {
                transactionsResult.postValue(Failure(e))
            }
            // The spinner is cleared after success and after failure alike.
            loadingState.postValue(false)
        }
    }

    class Failure(val throwable: Throwable)

    class NeobankState {
        val refreshing = MutableLiveData<Boolean?>()
        val errors = MutableLiveData<String?>()
        val period = MutableLiveData<TransactionItem?>()
    }

    val emailState = MutableLiveData<Resource<Profile>?>()
    val dobState = MutableLiveData<Resource<Profile>?>()
    var secondaryPhone = ""
        private set

    /** The user, and the profile the personal details screen edits. */
    fun load() {
        // The profile is fetched twice, once for each screen state. secondaryPhone is taken only
        // from the email load.
        Resource.load(homeState) { repos.authRepo.getUser() }
        Resource.load(emailState) { accountRepo.profile().also { secondaryPhone = it.secondaryPhone.orEmpty() } }
        Resource.load(dobState) { accountRepo.profile() }
    }

    /**
     * The email is trimmed before saving, and the fields left null are the ones this screen does
     * not edit.
     */
    fun saveEmail(email: String) = Resource.load(emailState) { accountRepo.saveProfile(Profile(email.trim(), null, null)) }

    fun saveDob(dateOfBirth: String) = Resource.load(dobState) { accountRepo.saveProfile(Profile(null, dateOfBirth, null)) }

    // Rewards and referral: the referral balance, refreshed when a reward is claimed.
    val referralStatusData = MutableLiveData<Resource<ReferralRewardResponse>?>()

    fun refreshReferralStatus() = Resource.load(referralStatusData) { app.repoProvider.rewardsRepo.referralReward() }


    // Wellness: where the user stands (fetched once a HomeActivity; a fetch reselects the
    // wellness tab while it shows, so that it routes again), its home, the reward check, salary, budget and score.
    private val wellnessRepo = app.repoProvider.wellnessRepo
    /**
     * Written on an executor thread by fetchWellnessCheckpoint and read on the main thread by the
     * getters below, hence volatile.
     */
    @Volatile private var checkpoint: WellnessRepository.Checkpoint? = null
    private val wellnessHome = MutableLiveData<Resource<WellnessHomeResponse>?>()
    private val wellnessRecipes = MutableLiveData<Resource<UserWellnessRecipesResponse>?>()
    private val wellnessScore = MutableLiveData<Resource<WellnessScoreResponse>?>()
    private val rewardCheck = MutableLiveData<Any?>()
    val salaryResult = MutableLiveData<Resource<Int>?>()
    val budgetResult = MutableLiveData<Resource<Long>?>()
    private var wellnessScreenActive = false

    /**
     * With no checkpoint, the step is -1, location counts as set, and assessment and questionnaire
     * count as not done.
     */
    fun wellnessCheckpoint() = checkpoint?.checkpoint ?: -1
    fun isLocationSet() = checkpoint?.locationSet ?: true
    fun isAssessmentCompleted() = checkpoint?.assessmentCompleted == true
    fun isQuestionnaireSubmitted() = checkpoint?.questionnaireSubmitted == true
    fun isWellnessScoreIntroShown() = session.getBoolean(KEY_SCORE_INTRO_SHOWN)
    /**
     * A stored empty name reads as null.
     */
    fun getUserName(): String? = session.getString(KEY_USER_NAME).ifEmpty { null }

    /**
     * Dropping the checkpoint makes the getters return their defaults until the next fetch
     * completes.
     */
    fun refreshWellness() { checkpoint = null }

    fun fetchWellnessCheckpoint() = background {
        // The user's name from the checkpoint is saved to preferences when present, so getUserName
        // works before the next fetch.
        checkpoint = wellnessRepo.checkpoint().also { c -> c.name?.let { session.putString(KEY_USER_NAME, it) } }
        // The wellness tab is routed only while it is showing: a user who moved on stays put.
        main.post { if (wellnessScreenActive) selectTabEvent.value = 1 }
    }

    fun loadWellnessReview() = Resource.load(wellnessRecipes) { wellnessRepo.recipes() }

    fun loadWellnessHome() {
        loadWellnessReview()
        loadWellnessInfo()
        Resource.load(wellnessHome) { wellnessRepo.home() }
        // The value is either Resource.Reward or Resource.Error, which is why the LiveData is
        // typed Any?. postValue is used because this runs on the executor.
        background { rewardCheck.postValue(runCatching { Resource.Reward(wellnessRepo.rewardCheck()) }.getOrElse { Resource.Error(it.message.orEmpty()) }) }
    }

    fun rewardCheck(): LiveData<Any?> = rewardCheck
    /**
     * Returns 0 when nothing has been saved or the stored text is not a number.
     */
    fun lastRewardShownAt() = session.getString(KEY_REWARD_SHOWN_AT).toLongOrNull() ?: 0L
    fun saveRewardShownAt(time: Long) = session.putString(KEY_REWARD_SHOWN_AT, time.toString())

    fun recipePills(): LiveData<Resource<UserWellnessRecipesResponse>?> = wellnessRecipes
    fun seasonalRecipes(): LiveData<Resource<WellnessHomeResponse>?> = wellnessHome
    fun reports(): LiveData<Resource<WellnessScoreResponse>?>? = wellnessScore
    /** Sources of the tab this app has no data for. */
    fun sessionCalendar(): LiveData<Resource<Any>?> = MutableLiveData()
    fun supplementItems(): LiveData<Resource<Any>?> = MutableLiveData()
    fun callPillState(): LiveData<Resource<Any>?>? = null
    fun rateProductState(): LiveData<Resource<Any>?>? = null
    fun orderState(): LiveData<Resource<Any>?>? = null
    fun questionnairePill(): LiveData<Resource<Any>?>? = null

    /**
     * Also started by refresh(), so the salary reloads with each spending refresh.
     */
    fun fetchSalary() = Resource.load(salaryResult) { wellnessRepo.salary() }
    fun salaryLiveData(): LiveData<Resource<Int>?> = salaryResult
    fun saveBudget(budget: String) = Resource.load(budgetResult) { wellnessRepo.saveBudget(budget) }

    /**
     * Read by fetchWellnessCheckpoint to decide whether to reselect the wellness tab.
     */
    fun setWellnessScreenActive(active: Boolean) { wellnessScreenActive = active }
    fun wellnessInfoState(): LiveData<Resource<WellnessScoreResponse>?> = wellnessScore
    fun loadWellnessInfo() = Resource.load(wellnessScore) { wellnessRepo.score() }
    fun onCheckScoreClick() = session.putBoolean(KEY_SCORE_INTRO_SHOWN, true)


    // The saving tab (HomeSavingsFragment): the user's plans, smart tips, the welcome flag.
    private val savingRepo by lazy { ai.meltabex.android.saving_plan.SavingPlanRepository(app.serviceProvider) }
    private val messageEvent = MutableLiveData<ai.meltabex.android.saving_plan.Event<String>>()
    private val reminderVisible = MutableLiveData<Boolean?>()
    private val stepsInfo = MutableLiveData<StepsInfo?>()
    private val smartTipsEvent = MutableLiveData<ai.meltabex.android.saving_plan.Event<List<app.shared.core.home.SmartTip>>>()
    private var totalSavingText: String? = null

    /** The steps banner: a plan still waiting on its next step. */
    class StepsInfo(val message: String)

    fun isSavingWelcomeSeen() = session.getBoolean(KEY_SAVING_WELCOME_SEEN)
    fun setSavingWelcomeSeen(seen: Boolean) = session.putBoolean(KEY_SAVING_WELCOME_SEEN, seen)
    /**
     * The popup applies only when at least one plan exists and none is still waiting on its next
     * step.
     */
    fun shouldShowStepsCompletedPopup() = stepsInfo.value == null && !savingPlans.value.isNullOrEmpty()
    fun totalSavingText() = totalSavingText
    /**
     * Returns the same source as inactivePlansRequest().
     */
    fun openPlansTab() = inactivePlansRequest
    fun messageEvent(): LiveData<ai.meltabex.android.saving_plan.Event<String>> = messageEvent
    fun reminderVisible() = reminderVisible
    fun stepsInfo(): LiveData<StepsInfo?> = stepsInfo
    fun smartTipsEvent(): LiveData<ai.meltabex.android.saving_plan.Event<List<app.shared.core.home.SmartTip>>> = smartTipsEvent

    fun refreshSavingPlans() = background({
        val plans = savingRepo.plans()
        main.post {
            savingPlans.value = plans
            // Creation counts as in progress while any plan is CREATE_INITIATED or IN_PROGRESS.
            planCreationInProgress = plans.any { it.status == NeoSavingPlanResponse.CREATE_INITIATED || it.status == NeoSavingPlanResponse.IN_PROGRESS }
            // The total is the sum of all plan balances, formatted as currency for the header.
            totalSavingText = plans.sumOf { it.neoSavingPlanBalance }.formatCurrency()
            reminderVisible.value = plans.any { it.autoSaveReminderResponse != null }
            // The banner follows the first INITIATED plan. It uses that plan's trackerTitle, or
            // "Finish setting up <name>" when the title is null or empty, and is null when no plan
            // is INITIATED.
            stepsInfo.value = plans.firstOrNull { it.status == NeoSavingPlanResponse.INITIATED }?.let { StepsInfo(it.trackerTitle?.ifEmpty { null } ?: "Finish setting up ${it.neoSavingPlanName}") }
        }
    }) { messageEvent.value = ai.meltabex.android.saving_plan.Event(it) }

    fun refreshSavings() = background({
        val tips = wellnessRepo.smartTips()
        main.post { smartTipsEvent.value = ai.meltabex.android.saving_plan.Event(tips) }
    }) { messageEvent.value = ai.meltabex.android.saving_plan.Event(it) }

    companion object {
        const val KEY_SCORE_INTRO_SHOWN = "wellness_score_intro_shown"
        const val KEY_USER_NAME = "wellness_user_name"
        const val KEY_REWARD_SHOWN_AT = "wellness_reward_shown_at"
        const val KEY_SMS_STEP_DONE = "sms_step_done"
        const val KEY_SMS_SKIPPED = "sms_skipped"
        const val KEY_SMS_READY = "sms_ready"
        const val KEY_SMS_TRACKING_ID = "sms_tracking_id"
        const val KEY_SAVING_WELCOME_SEEN = "saving_welcome_seen"
        /**
         * Used both as the server page size and as the page size of LivePagedListBuilder, so each
         * load asks for exactly one server page.
         */
        private const val PAGE_SIZE = 20
        /**
         * Kept in the companion, so one cached pool serves every HomeViewModel instance. It
         * creates threads as tasks arrive and reuses idle ones.
         */
        private val executor = Executors.newCachedThreadPool()
    }
}
