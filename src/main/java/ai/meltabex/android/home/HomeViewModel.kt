package ai.meltabex.android.home

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.data.account.create.Profile
import ai.meltabex.android.data.network.Resource
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

/** The user's profile as the personal details screen edits it: email, date of birth, secondary phone. */
class HomeViewModel(application: Application) : AndroidViewModel(application) {

    private val accountRepo = (application as MeltabexNeobankApplication).repoProvider.accountRepo
    val emailState = MutableLiveData<Resource<Profile>?>()
    val dobState = MutableLiveData<Resource<Profile>?>()
    var secondaryPhone = ""
        private set

    fun load() {
        Resource.load(emailState) { accountRepo.profile().also { secondaryPhone = it.secondaryPhone.orEmpty() } }
        Resource.load(dobState) { accountRepo.profile() }
    }

    fun saveEmail(email: String) = Resource.load(emailState) { accountRepo.saveProfile(Profile(email.trim(), null, null)) }

    fun saveDob(dateOfBirth: String) = Resource.load(dobState) { accountRepo.saveProfile(Profile(null, dateOfBirth, null)) }
}
