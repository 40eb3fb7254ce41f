package ai.meltabex.android.home

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.data.onboarding.v2.EventRequest
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.main.data.model.AccountsResponse
import java.util.concurrent.Executors
import ai.meltabex.android.data.home.WellnessHomeResponse
import ai.meltabex.android.data.wellness.UserWellnessRecipesResponse
import ai.meltabex.android.data.wellness.WellnessScoreResponse
import ai.meltabex.android.domain.wellness.WellnessRepository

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

    private fun background(block: () -> Unit) = executor.execute { runCatching(block) }

    // Wellness (issue 13): where the user stands (fetched once a HomeActivity; a fetch reselects the
    // wellness tab so that it routes again), its home, the reward check, salary, budget and score.
    private val wellnessRepo = app.repoProvider.wellnessRepo
    @Volatile private var checkpoint: WellnessRepository.Checkpoint? = null
    private val wellnessHome = MutableLiveData<Resource<WellnessHomeResponse>?>()
    private val wellnessRecipes = MutableLiveData<Resource<UserWellnessRecipesResponse>?>()
    private val wellnessScore = MutableLiveData<Resource<WellnessScoreResponse>?>()
    private val rewardCheck = MutableLiveData<Any?>()
    val salaryResult = MutableLiveData<Resource<Int>?>()
    val budgetResult = MutableLiveData<Resource<Long>?>()
    private var wellnessScreenActive = false

    fun wellnessCheckpoint() = checkpoint?.checkpoint ?: -1
    fun isLocationSet() = checkpoint?.locationSet ?: true
    fun isAssessmentCompleted() = checkpoint?.assessmentCompleted == true
    fun isQuestionnaireSubmitted() = checkpoint?.questionnaireSubmitted == true
    fun isWellnessScoreIntroShown() = session.getBoolean(KEY_SCORE_INTRO_SHOWN)
    fun getUserName(): String? = session.getString(KEY_USER_NAME).ifEmpty { null }

    fun refreshWellness() { checkpoint = null }

    fun fetchWellnessCheckpoint() = background {
        checkpoint = wellnessRepo.checkpoint().also { c -> c.name?.let { session.putString(KEY_USER_NAME, it) } }
        selectTabEvent.postValue(1)
    }

    fun loadWellnessReview() = Resource.load(wellnessRecipes) { wellnessRepo.recipes() }

    fun loadWellnessHome() {
        loadWellnessReview()
        loadWellnessInfo()
        Resource.load(wellnessHome) { wellnessRepo.home() }
        background { rewardCheck.postValue(runCatching { Resource.Reward(wellnessRepo.rewardCheck()) }.getOrElse { Resource.Error(it.message.orEmpty()) }) }
    }

    fun rewardCheck(): LiveData<Any?> = rewardCheck
    fun lastRewardShownAt() = session.getString(KEY_REWARD_SHOWN_AT).toLongOrNull() ?: 0L
    fun saveRewardShownAt(time: Long) = session.putString(KEY_REWARD_SHOWN_AT, time.toString())

    fun recipePills(): LiveData<Resource<UserWellnessRecipesResponse>?> = wellnessRecipes
    fun seasonalRecipes(): LiveData<Resource<WellnessHomeResponse>?> = wellnessHome
    fun reports(): LiveData<Resource<WellnessScoreResponse>?>? = wellnessScore
    /** Sources of the tab this app has no data for. */
    fun sessionCalendar(): LiveData<Resource<Any>?> = MutableLiveData()
    fun supplementItems(): LiveData<Resource<Any>?> = MutableLiveData()
    fun callPillState(): LiveData<Resource<Any>?>? = null
    fun rateProductState(): LiveData<Resource<Any>?>? = null
    fun orderState(): LiveData<Resource<Any>?>? = null
    fun questionnairePill(): LiveData<Resource<Any>?>? = null

    fun fetchSalary() = Resource.load(salaryResult) { wellnessRepo.salary() }
    fun salaryLiveData(): LiveData<Resource<Int>?> = salaryResult
    fun refresh() = fetchSalary()
    fun saveBudget(budget: String) = Resource.load(budgetResult) { wellnessRepo.saveBudget(budget) }

    fun setWellnessScreenActive(active: Boolean) { wellnessScreenActive = active }
    fun wellnessInfoState(): LiveData<Resource<WellnessScoreResponse>?> = wellnessScore
    fun loadWellnessInfo() = Resource.load(wellnessScore) { wellnessRepo.score() }
    fun onCheckScoreClick() = session.putBoolean(KEY_SCORE_INTRO_SHOWN, true)

    companion object {
        const val KEY_SCORE_INTRO_SHOWN = "wellness_score_intro_shown"
        const val KEY_USER_NAME = "wellness_user_name"
        const val KEY_REWARD_SHOWN_AT = "wellness_reward_shown_at"
        const val KEY_SMS_STEP_DONE = "sms_step_done"
        private val executor = Executors.newCachedThreadPool()
    }
}
