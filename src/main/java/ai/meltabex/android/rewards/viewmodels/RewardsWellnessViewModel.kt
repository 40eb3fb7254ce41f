/*
 * Two view models for the rewards screens pass their requests to the application's rewards
 * repository through Resource.load, and each request writes into its own private MutableLiveData.
 * Screens observe the exposed getters, which are typed LiveData<Any>, so an observer has to cast
 * each value back to the Resource type it expects. A new call starts a fresh load into the same
 * holder, so a later result replaces an earlier one.
 */
package ai.meltabex.android.rewards.viewmodels

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.data.neo_saving_plan.WellnessRewardsListResponse
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.data.rewards.ClaimRewardResponse
import ai.meltabex.android.data.rewards.ValidVpaResponse
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** The claim screen's requests: verify a UPI id, claim a reward to it, and the rewards (errorResult) it claims from. */
@Suppress("UNCHECKED_CAST")
class RewardsWellnessViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The cast requires the running Application to be MeltabexNeobankApplication; with any other
     * application class, creating the view model throws ClassCastException.
     */
    private val repo = (application as MeltabexNeobankApplication).repoProvider.rewardsRepo
    private val verify = MutableLiveData<Resource<ValidVpaResponse>?>()
    private val claim = MutableLiveData<Resource<ClaimRewardResponse>?>()
    private val rewards = MutableLiveData<Resource<WellnessRewardsListResponse>?>()

    /**
     * The casts change only the declared type: each getter returns the same holder object the load
     * writes to, so observers see every value posted to it.
     */
    val verifyResult get() = verify as LiveData<Any>
    val claimResult get() = claim as LiveData<Any>
    val errorResult get() = rewards as LiveData<Any>

    /**
     * Each call loads into the one verify holder, so a second check started before the first
     * returns leaves whichever reply was posted last.
     */
    fun verifyUpi(upi: String, userId: String) = Resource.load(verify) { repo.verifyRewardUpi(upi, userId) }

    /**
     * Of the chosen reward only its id goes to the repository, together with the UPI id and the
     * user id.
     */
    fun claimReward(upi: String, userId: String, reward: WellnessRewardsListResponse.EligibleReward) =
        Resource.load(claim) { repo.claimReward(upi, userId, reward.id) }

    /**
     * The reply lands in the rewards holder, which errorResult exposes.
     */
    fun loadRewards() = Resource.load(rewards) { repo.rewards() }
}

/** How rewards of one type are earned. */
@Suppress("UNCHECKED_CAST")
class RewardsHowItWorksViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Uses the same application repository as RewardsWellnessViewModel, so the same cast
     * requirement applies.
     */
    private val repo = (application as MeltabexNeobankApplication).repoProvider.rewardsRepo
    private val result = MutableLiveData<Resource<List<String>>?>()

    val resultLiveData get() = result as LiveData<Any>

    /**
     * Every tab change loads into the one holder, so after quick switching the list shown is
     * whichever reply was posted last.
     */
    fun selectTab(type: String) = Resource.load(result) { repo.howItWorks(type) }
}
