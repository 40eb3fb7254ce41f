/*
 * Keeps the wellness area's screen state as LiveData holders of Resource, each filled by
 * Resource.load from one rewards- or wellness-repository call. Each kind of data has its own
 * holder, so screens observe them independently. Several holders are private and exposed only as
 * read-only LiveData through getter functions, so only this class posts to them. Submitting an
 * assessment also records completion in memory and a pending-refresh flag in shared preferences.
 * Editing the salary also pushes the new value into salaryData.
 */
package com.app.core.wellness

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.data.local.SharedPrefSource
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.data.onboarding.v2.EventRequest
import ai.meltabex.android.data.referral.PendingRewardResponse
import ai.meltabex.android.data.referral.ReferralItemResponse
import ai.meltabex.android.data.referral.ReferralResponse
import ai.meltabex.android.data.referral.ReferralRewardResponse
import ai.meltabex.android.data.wellness.EditSalaryRequest
import ai.meltabex.android.data.wellness.UserRewardToken
import ai.meltabex.android.data.wellness.UserWellnessRecipesResponse
import ai.meltabex.android.data.wellness.WellnessLearnAndGrowResponse
import ai.meltabex.android.data.wellness.WellnessScoreConfigResponse
import ai.meltabex.android.data.wellness.WellnessScoreResponse
import ai.meltabex.android.util.KEY_WELLNESS_REFRESH_PENDING
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.shared.core.data.wellness.WellnessAssessment
import app.shared.core.data.wellness.WellnessResponse
import app.shared.core.home.SmartTip
import java.util.concurrent.Executors

/** The wellness area's view model; here its referral part: the code, balances, history and pending reward. */class WellnessHomeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The cast fails at construction under any Application other than the app's own subclass.
     */
    private val app = application as MeltabexNeobankApplication
    private val rewardsRepo = app.repoProvider.rewardsRepo

    /**
     * Read once at construction, so a later change in preferences is not seen by this instance.
     */
    val userId: String = app.sharedPrefSource.getString(SharedPrefSource.KEY_USER_ID)
    val referralData = MutableLiveData<Resource<ReferralResponse>?>()
    val referralRewardData = MutableLiveData<Resource<ReferralRewardResponse>?>()
    val referralHistoryData = MutableLiveData<Resource<ReferralItemResponse>?>()
    val pendingRewardData = MutableLiveData<Resource<PendingRewardResponse>?>()

    fun fetchReferral() = Resource.load(referralData) { rewardsRepo.referral() }

    fun fetchReferralReward() = Resource.load(referralRewardData) { rewardsRepo.referralReward() }

    /** The newest six: the screen lists five and offers "view all" when a sixth exists. */
    fun fetchReferralHistory() = Resource.load(referralHistoryData) { rewardsRepo.referralHistory(6) }

    fun fetchPendingReward() = Resource.load(pendingRewardData) { rewardsRepo.pendingReward() }

    private val repo = app.repoProvider.wellnessRepo
    private val questionnaire = MutableLiveData<Resource<WellnessResponse>?>()
    private val salaryEdit = MutableLiveData<Resource<Int>?>()
    private val recipes = MutableLiveData<Resource<UserWellnessRecipesResponse>?>()
    private val planCreation = MutableLiveData<Resource<Boolean>?>()
    /**
     * Held in memory only: a new view model starts false even after a submit, while the
     * preferences flag persists.
     */
    private var assessmentCompleted = false
    private var loading = false
    private var saving = false
    var salary: String? = null
    val wellnessScoreData = MutableLiveData<Resource<WellnessScoreResponse>?>()
    val learnAndGrowData = MutableLiveData<Resource<WellnessLearnAndGrowResponse>?>()
    val smartTipsData = MutableLiveData<Resource<List<SmartTip>>?>()
    val rewardsData = MutableLiveData<Resource<UserRewardToken>?>()
    val salaryData = MutableLiveData<Resource<String>?>()
    val statusData = MutableLiveData<Resource<WellnessScoreConfigResponse>?>()

    fun getQuestionnaire() = Resource.load(questionnaire) { repo.questionnaire() }
    /**
     * Read-only view of the private holder, so observers cannot post into it.
     */
    fun questionnaire(): LiveData<Resource<WellnessResponse>?> = questionnaire

    /** Saves the salary; the score screen's salary follows. */
    fun editSalary(request: EditSalaryRequest) = Resource.load(salaryEdit) {
        // The post happens only when editSalary returns without throwing; postValue is allowed
        // from any thread. The Int becomes text, for example 50000 becomes "50000", so the score
        // screen's salary updates without reloading.
        repo.editSalary(request).also { salaryData.postValue(Resource.success(it.toString())) }
    }
    fun getSalary(): LiveData<Resource<Int>?> = salaryEdit

    fun setLoading(value: Boolean) { loading = value }
    fun setSaving(value: Boolean) { saving = value }
    fun isAssessmentCompleted() = assessmentCompleted

    /** Sends the answers; on success the wellness tab refreshes where it stands when shown next. */
    fun submitAssessment(assessment: WellnessAssessment) = Resource.load(recipes) {
        // Both flags are set only after the request returns, so a failed submit leaves them
        // unchanged.
        repo.submitAssessment(assessment).also {
            assessmentCompleted = true
            app.sharedPrefSource.putBoolean(KEY_WELLNESS_REFRESH_PENDING, true)
        }
    }
    fun recipeLiveData(): LiveData<Resource<UserWellnessRecipesResponse>?> = recipes

    /**
     * Runs off the caller's thread on the shared pool; runCatching drops any failure, so a lost
     * event is never reported.
     */
    fun trackEvent(event: EventRequest) = executor.execute { runCatching { app.repoProvider.authRepo.sendEvent(event) } }

    /**
     * Four independent loads, each updating its own holder, so the score screen's parts can arrive
     * in any order.
     */
    fun loadWellnessScore() {
        Resource.load(wellnessScoreData) { repo.score() }
        Resource.load(learnAndGrowData) { repo.learnAndGrow() }
        Resource.load(salaryData) { repo.salary().toString() }
        Resource.load(statusData) { repo.scoreConfig() }
    }
    fun loadSmartTips() = Resource.load(smartTipsData) { repo.smartTips() }
    fun onClaimTabClicked() = Resource.load(rewardsData) { repo.rewardToken() }

    /**
     * True only when the held resource's data is exactly true; a null holder or null data gives
     * false.
     */
    fun isPlanInProgress() = planCreation.value?.data == true
    fun requestPlanCreation() = Resource.load(planCreation) { repo.requestPlan() }
    fun planCreationState(): LiveData<Resource<Boolean>?> = planCreation

    companion object {
        /**
         * Kept in the companion, so every instance shares one cached pool that reuses idle threads
         * and adds threads as needed.
         */
        private val executor = Executors.newCachedThreadPool()
    }
}
