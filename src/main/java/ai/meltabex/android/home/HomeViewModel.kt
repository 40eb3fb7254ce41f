package ai.meltabex.android.home

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.data.onboarding.v2.EventRequest
import ai.meltabex.android.data.referral.ReferralRewardResponse
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.main.data.model.AccountsResponse
import java.util.concurrent.Executors

/** The home screens' state: the selected tab, the saving badge, the summary, spending from SMS; for settings, the bank accounts the user ignores. */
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

    // Rewards and referral (issue 14): the referral balance, refreshed when a reward is claimed.
    val referralStatusData = MutableLiveData<Resource<ReferralRewardResponse>?>()

    fun refreshReferralStatus() = Resource.load(referralStatusData) { app.repoProvider.rewardsRepo.referralReward() }

    private fun background(block: () -> Unit) = executor.execute { runCatching(block) }

    companion object {
        const val KEY_SMS_STEP_DONE = "sms_step_done"
        private val executor = Executors.newCachedThreadPool()
    }
}
