package ai.meltabex.android.home

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.data.account.create.Profile
import ai.meltabex.android.data.model.TransactionItem
import ai.meltabex.android.data.model.TransactionsSummary
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.data.onboarding.User
import ai.meltabex.android.data.onboarding.v2.EventRequest
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.main.data.model.AccountsResponse
import java.util.concurrent.Executors
import kotlin.concurrent.thread

/** The home screens' state, shared by the fragments of one activity. */class HomeViewModel(application: Application) : AndroidViewModel(application) {

    private val accountRepo = (application as MeltabexNeobankApplication).repoProvider.accountRepo
    private val ignoredAccounts = MutableLiveData<Resource<List<AccountsResponse.Account>>?>()
    private val accountsList = MutableLiveData<Resource<List<AccountsResponse.Account>>?>()

    fun loadIgnoredAccounts() = Resource.load(ignoredAccounts) { accountRepo.ignoredAccounts() }

    fun ignoredAccounts(): LiveData<Resource<List<AccountsResponse.Account>>?> = ignoredAccounts

    /** The ignored accounts as the last setAccountIgnored left them. */
    fun accountsList(): LiveData<Resource<List<AccountsResponse.Account>>?> = accountsList

    fun setAccountIgnored(accountId: String, ignored: Boolean, accountName: String, accountType: String) =
        Resource.load(accountsList) { accountRepo.setAccountIgnored(accountId, ignored, accountName, accountType) }

    private val app = application as MeltabexNeobankApplication
    private val authRepo = app.repoProvider.authRepo
    private val session = app.sharedPrefSource
    private val selectTabEvent = MutableLiveData<Int>()
    private val savingBadgeCount = MutableLiveData<Int>()

    /** A tab (0 summary, 1 wellness, 2 spending, 3 saving) that HomeActivity is asked to select. */
    fun selectTabEvent() = selectTabEvent

    fun savingBadgeCount() = savingBadgeCount

    fun isSmsStepDone() = session.getBoolean(KEY_SMS_STEP_DONE)

    fun sendEvent(event: EventRequest) = background { authRepo.sendEvent(event) }

    fun trackEvent(name: String) = app.tracker.trackEvent(name)

    private fun background(block: () -> Unit) = executor.execute { runCatching(block) }

    private val repos = (application as MeltabexNeobankApplication).repoProvider
    private val homeState = MutableLiveData<Resource<User>?>()

    /** The transactions of the range asked last: totals and the page that came back. */
    val summary = MutableLiveData<TransactionsSummary?>()
    val loadingState = MutableLiveData<Boolean?>()
    val transactionsResult = MutableLiveData<Failure?>()
    val neobankViewModel = NeobankState()

    fun getHomeState(): LiveData<Resource<User>?> = homeState

    /** The account's first transaction bounds the ranges the user can pick. */
    fun loadInitialPeriod() {
        neobankViewModel.refreshing.value = true
        thread {
            try {
                neobankViewModel.period.postValue(repos.upiRepo.firstTransaction())
            } catch (e: Exception) {
                neobankViewModel.errors.postValue(e.message ?: "Could not load your transactions")
            }
            neobankViewModel.refreshing.postValue(false)
        }
    }

    fun fetchTransactions(from: Long, to: Long, offset: Int, pageSize: Int) {
        loadingState.value = true
        thread {
            try {
                summary.postValue(repos.upiRepo.transactions(from, to, offset, pageSize))
            } catch (e: Exception) {
                transactionsResult.postValue(Failure(e))
            }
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
        Resource.load(homeState) { repos.authRepo.getUser() }
        Resource.load(emailState) { accountRepo.profile().also { secondaryPhone = it.secondaryPhone.orEmpty() } }
        Resource.load(dobState) { accountRepo.profile() }
    }

    fun saveEmail(email: String) = Resource.load(emailState) { accountRepo.saveProfile(Profile(email.trim(), null, null)) }

    fun saveDob(dateOfBirth: String) = Resource.load(dobState) { accountRepo.saveProfile(Profile(null, dateOfBirth, null)) }

    companion object {
        const val KEY_SMS_STEP_DONE = "sms_step_done"
        private val executor = Executors.newCachedThreadPool()
    }
}
