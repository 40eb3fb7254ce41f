package ai.meltabex.android.rewards.viewmodels

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.data.local.SharedPrefSource
import ai.meltabex.android.data.neo_saving_plan.WellnessRewardsListResponse
import ai.meltabex.android.data.neo_saving_plan.WellnessRewardsListResponse.EligibleReward
import ai.meltabex.android.data.network.Resource
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.module.main.rewards.model.RewardsHeader

/** The rewards screens' shared state: the tab, the header, the tab's rewards, and the reward and UPI id being claimed. */
class RewardsViewModel(application: Application) : AndroidViewModel(application) {

    private val app = application as MeltabexNeobankApplication
    private val repo = app.repoProvider.rewardsRepo

    /** The tab shown: 0 wellness, 1 spending, 2 savings (the caller's index, then the user's pick). */
    var selectedIndex = 0
    val userId: String? = app.sharedPrefSource.getString(SharedPrefSource.KEY_USER_ID)
    var selectedReward: EligibleReward? = null
    var isPopupShown = false
    private var upiId = ""

    /** The UPI id picked for the claim ("" to type a new one). */
    val selectedUpiId get() = upiId

    private val rewards = MutableLiveData<Resource<WellnessRewardsListResponse>?>()
    private val status = MutableLiveData<Resource<RewardsHeader>?>()
    private val header = MutableLiveData<RewardsHeader?>()
    private val upiNavigation = MutableLiveData<Boolean?>()

    fun onFirstVisit() = app.tracker.trackEvent("Rewards First Visit")

    fun rewardsResource(): LiveData<Resource<WellnessRewardsListResponse>?> = rewards

    fun headerData(): LiveData<RewardsHeader?> = header

    @Suppress("UNCHECKED_CAST")
    fun statusResource() = status as LiveData<Resource<*>>

    fun upiNavigationEvent() = upiNavigation

    fun setSelectedUpiId(id: String) {
        upiId = id
    }

    fun upiIds(): List<String> = rewards.value?.data?.vpaIds.orEmpty()

    /** Loads the header and the rewards of [type] (WELLNESS, SPENDING, SAVING). */
    fun loadRewards(type: String) {
        Resource.load(status) { repo.header().also { header.postValue(it) } }
        Resource.load(rewards) { repo.rewards(type) }
    }

    /** The user claims [reward]: a UPI id is picked next. */
    fun claim(reward: EligibleReward) {
        selectedReward = reward
        upiNavigation.value = true
    }
}
