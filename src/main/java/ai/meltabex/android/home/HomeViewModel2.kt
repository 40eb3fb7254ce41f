package ai.meltabex.android.home

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.data.account.create.BasicDetails
import ai.meltabex.android.data.account.create.StepReply
import ai.meltabex.android.data.network.Resource
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** The user's details and the status of the account being opened. */
class HomeViewModel2(application: Application) : AndroidViewModel(application) {

    private val repos = (application as MeltabexNeobankApplication).repoProvider
    private val userDetailsResult = MutableLiveData<Resource<BasicDetails>?>()
    private var userDetails = BasicDetails()
    val statusResult = MutableLiveData<Resource<StepReply>?>()

    fun loadUserDetails() = Resource.load(userDetailsResult) {
        repos.authRepo.getUser().let { BasicDetails(it.fullName, it.email) }.also { userDetails = it }
    }

    fun userDetailsResult(): LiveData<Resource<BasicDetails>?> = userDetailsResult

    fun userDetails() = userDetails

    fun callAccountDetails() = Resource.load(statusResult) { repos.accountRepo.status() }
}
