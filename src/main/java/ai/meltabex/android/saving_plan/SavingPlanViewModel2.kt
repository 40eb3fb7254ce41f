/*
 * Holds the LiveData for a plan's scheme details, its pending details, a returns calculation,
 * screen texts and the plan itself. Each is filled by passing a MutableLiveData and a repository
 * or service call to Resource.load. Screens read the public LiveData getters and start loads with
 * the fetch and calculate methods. Returns and plan results are relayed by two observeForever
 * observers into second LiveData, returns and planStates, which the screen watches instead.
 * onCleared detaches both observers.
 */
package ai.meltabex.android.saving_plan

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.data.model.PlanDetailsModel
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.data.savingpath.PlanReturnsResponse
import ai.meltabex.android.data.savingplandetail2.SavingPlanDetail2
import ai.meltabex.android.data.sipcalculator.SipRequest
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.gson.JsonObject
import org.json.JSONObject
import java.net.URL

/** A plan's scheme details and the returns calculator. */
class SavingPlanViewModel2(application: Application) : AndroidViewModel(application) {

    /**
     * Lazy, so the application cast and the repository are made only on first use; repo is built
     * on this same service provider.
     */
    private val services by lazy { (application as MeltabexNeobankApplication).serviceProvider }
    private val repo by lazy { SavingPlanRepository(services) }

    private val details = MutableLiveData<Resource<List<SavingPlanDetail2>>?>()
    fun planDetails(): LiveData<Resource<List<SavingPlanDetail2>>?> = details
    fun fetchPlanDetails(id: String) = Resource.load(details) { repo.details(id) }

    private val pendingDetails = MutableLiveData<Resource<PlanDetailsModel>?>()
    fun pendingPlanDetails(): LiveData<Resource<PlanDetailsModel>?> = pendingDetails
    fun fetchPendingPlanDetails(id: String) = Resource.load(pendingDetails) { repo.pendingDetails(id) }
    /**
     * Hands out the same LiveData as pendingPlanDetails.
     */
    fun getStatusLiveData(): LiveData<Resource<PlanDetailsModel>?>? = pendingDetails

    private val returnsResult = MutableLiveData<Resource<PlanReturnsResponse>?>()
    private val returns = MutableLiveData<PlanReturnsResponse?>()
    fun planReturns(): LiveData<PlanReturnsResponse?> = returns
    /**
     * Copies only results that carry data into returns; a result without data leaves the last
     * returns in place.
     */
    private val returnsObserver = Observer<Resource<PlanReturnsResponse>?> { rs -> rs?.data?.let { returns.value = it } }

    /** Works out what saving the amount for the months gives; the result goes to [planReturns]. */
    fun calculateSip(request: SipRequest) {
        // Registering the same observer forever on later calls does not add it twice, so each
        // result is relayed once.
        returnsResult.observeForever(returnsObserver)
        Resource.load(returnsResult) { repo.returns(request) }
    }

    /** The labels of a screen: a JSON text file of the backend, at [url]'s path. */
    fun loadTexts(url: String): LiveData<Resource<JSONObject>?> = MutableLiveData<Resource<JSONObject>?>().also {
        // Only the URL's path is sent through services.call, so a URL ending in
        // /texts/home.json?v=2 becomes the request path /texts/home.json. Each call returns a new
        // LiveData. The Gson JsonObject becomes an org.json JSONObject by way of its text.
        Resource.load(it) { JSONObject(services.call<JsonObject>("GET", URL(url).path, null, JsonObject::class.java).toString()) }
    }

    private val plan = MutableLiveData<Resource<NeoSavingPlanResponse>?>()
    private val planStates = MutableLiveData<Event<NeoSavingPlanResponse>?>()
    fun planState(): LiveData<Event<NeoSavingPlanResponse>?>? = planStates
    /**
     * Each plan with data is wrapped in a new Event before it reaches planStates.
     */
    private val planObserver = Observer<Resource<NeoSavingPlanResponse>?> { rs -> rs?.data?.let { planStates.value = Event(it) } }

    /** Loads the plan again; [planState] tells when it is in. */
    fun fetchPlan(id: String) {
        plan.observeForever(planObserver)
        Resource.load(plan) { repo.plan(id) }
    }

    /**
     * Forever observers are not tied to a lifecycle, so they are removed here.
     */
    override fun onCleared() {
        returnsResult.removeObserver(returnsObserver)
        plan.removeObserver(planObserver)
        super.onCleared()
    }
}
