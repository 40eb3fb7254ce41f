package ai.meltabex.android.home

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.data.account.create.BankAccount
import ai.meltabex.android.data.network.Resource
import android.app.Application
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

/** Ignoring a bank account: its spends leave the user's totals. */
class NewHomeViewModel(application: Application) : AndroidViewModel(application) {

    private val accountRepo = (application as MeltabexNeobankApplication).repoProvider.accountRepo
    val ignoreAccountResult = MutableLiveData<Resource<BankAccount>?>()
    var isAccountIgnored = false
        private set

    fun updateIgnoreAccount(accountId: String, isToastVisible: Boolean, accountType: String, bankName: String) {
        Resource.load(ignoreAccountResult) { accountRepo.setIgnored(accountId, true, accountType, bankName) }
        ignoreAccountResult.observeForever(object : androidx.lifecycle.Observer<Resource<BankAccount>?> {
            override fun onChanged(value: Resource<BankAccount>?) {
                if (value?.status == Resource.Status.LOADING) return
                ignoreAccountResult.removeObserver(this)
                isAccountIgnored = value?.data?.ignored == true
                if (isAccountIgnored && isToastVisible) Toast.makeText(getApplication(), "$bankName account ignored", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
