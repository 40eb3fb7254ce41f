/*
 * Loads a bank account's filters and transactions and updates its balance, each through
 * Resource.load into its own LiveData. loadAccount stores the account id that fetchTransactions
 * needs, so it must run first. The selected entries of filters narrow which transactions are
 * fetched.
 */
package ai.meltabex.android.account.details

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.data.account.create.BankAccount
import ai.meltabex.android.data.account.create.Transaction
import ai.meltabex.android.data.model.TransactionData
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.home.FilterItem
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

/** One bank account: its filters, its transactions a page at a time, and its balance update. */
class BankAccountDetailViewModel(application: Application) : AndroidViewModel(application) {

    private val accountRepo = (application as MeltabexNeobankApplication).repoProvider.accountRepo
    val filters = MutableLiveData<List<FilterItem>>()
    val filterLoadResult = MutableLiveData<Resource<TransactionData.FilterData>?>()
    val filterTypesResult = MutableLiveData<Resource<List<Transaction>>?>()
    val balanceResult = MutableLiveData<Resource<BankAccount>?>()
    var accountId: String? = null
        private set

    fun loadAccount(id: String) {
        accountId = id
        Resource.load(filterLoadResult) { accountRepo.filters(id) }
    }

    fun fetchTransactions(page: Int, size: Int) {
        // Before loadAccount there is no id, and nothing is requested.
        val id = accountId ?: return
        // Only the ids of selected filters are sent; with filters unset, the list is empty.
        val selected = filters.value.orEmpty().filter { it.isSelected }.map { it.id }
        Resource.load(filterTypesResult) { accountRepo.transactions(id, page, size, selected) }
    }

    /**
     * Uses the id passed in, not the stored accountId.
     */
    fun updateBalance(accountId: String, accountType: String?, bankName: String?, period: String) =
        Resource.load(balanceResult) { accountRepo.updateBalance(accountId, accountType, bankName, period) }
}
