package ai.meltabex.android.home

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.data.network.Resource
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.main.data.model.AccountsResponse

/** Home's data. The settings members: the bank accounts the user ignores. */
class HomeViewModel(application: Application) : AndroidViewModel(application) {

    private val accountRepo = (application as MeltabexNeobankApplication).repoProvider.accountRepo
    private val ignoredAccounts = MutableLiveData<Resource<List<AccountsResponse.Account>>?>()
    private val accountsList = MutableLiveData<Resource<List<AccountsResponse.Account>>?>()

    fun loadIgnoredAccounts() = Resource.load(ignoredAccounts) { accountRepo.ignoredAccounts() }

    fun ignoredAccounts(): LiveData<Resource<List<AccountsResponse.Account>>?> = ignoredAccounts

    /** The ignored accounts as the last setAccountIgnored left them. */
    fun accountsList(): LiveData<Resource<List<AccountsResponse.Account>>?> = accountsList

    fun setAccountIgnored(accountId: String, ignored: Boolean, accountName: String, accountType: String) =
        Resource.load(accountsList) { accountRepo.setAccountIgnored(accountId, ignored, accountName, accountType) }
}
