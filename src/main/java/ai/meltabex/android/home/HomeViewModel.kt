package ai.meltabex.android.home

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.data.model.TransactionItem
import ai.meltabex.android.data.model.TransactionsSummary
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.data.onboarding.User
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlin.concurrent.thread

/** The home screens' state, shared by the fragments of one activity (issue 15: the user and the neobank transactions). */
class HomeViewModel(application: Application) : AndroidViewModel(application) {

    private val repos = (application as MeltabexNeobankApplication).repoProvider
    private val homeState = MutableLiveData<Resource<User>?>()

    /** The transactions of the range asked last: totals and the page that came back. */
    val summary = MutableLiveData<TransactionsSummary?>()
    val loadingState = MutableLiveData<Boolean?>()
    val transactionsResult = MutableLiveData<Failure?>()
    val neobankViewModel = NeobankState()

    fun getHomeState(): LiveData<Resource<User>?> = homeState

    fun load() = Resource.load(homeState) { repos.authRepo.getUser() }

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
}
