/*
 * Builds the app's analytics events: every helper packs its arguments into a JSONObject under
 * fixed keys and calls trackEvent, which here writes the name and properties to the debug log
 * under the Analytics tag. getInstance keeps one tracker per process, created from the application
 * context. Screens reach it through the EventTracker interface, or cast to this class for the
 * helpers the interface lacks.
 */
package ai.meltabex.android.analytics

import ai.meltabex.android.data.local.SharedPrefSource
import android.content.Context
import android.util.Log
import ai.meltabex.android.data.model.SavingPlanRequest
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.data.neo_saving_plan.SavingCategory
import app.core.main.data.plan.PlanDetails
import org.json.JSONObject

/**
 * The app's event tracker, one per process.
 */
class AnalyticsTracker private constructor(
    private val context: Context,
    private val sharedPrefSource: SharedPrefSource
) : EventTracker {

    /**
     * Kept only in memory, so the count restarts at zero in each new process; the first nextStep
     * reports step 1.
     */
    private var step = 0

    /**
     * Null properties are logged as an empty string after the name.
     */
    override fun trackEvent(name: String, properties: JSONObject?) {
        Log.d("Analytics", "$name ${properties ?: ""}")
    }

    fun userId() = sharedPrefSource.getString(SharedPrefSource.KEY_USER_ID)

    fun track(name: String, action: String) = trackEvent(name, JSONObject().put("action", action))

    /** Counts the onboarding steps the user completes. */
    fun nextStep() = trackEvent("Onboarding Step", JSONObject().put("step", ++step))

    fun trackNotificationEvent(name: String, title: String, content: String, deepLink: String, androidTitle: String, androidContent: String) =
        trackEvent(name, JSONObject().put("title", title).put("content", content).put("deepLinking", deepLink)
            .put("androidTitle", androidTitle).put("androidContent", androidContent))

    /** Starts the session's analytics for the signed-in user. */
    fun initialize() = trackEvent("Session Start", JSONObject().put("userId", sharedPrefSource.getString(SharedPrefSource.KEY_USER_ID)))

    /**
     * Without a value, the event has no properties at all.
     */
    fun logEvent(name: String, value: String? = null) = trackEvent(name, value?.let { JSONObject().put("value", it) })

    /**
     * Gson writes data as JSON and JSONObject parses it back. Data that serializes to anything but
     * a JSON object, such as a plain string, makes JSONObject throw JSONException.
     */
    fun log(name: String, data: Any) = trackEvent(name, JSONObject(com.google.gson.Gson().toJson(data)))

    /**
     * JSONObject.put with a null value removes the key, so a null category leaves "category" out.
     */
    fun logSavingCategory(request: SavingPlanRequest, category: SavingCategory?) =
        trackEvent("Saving Category Selected", JSONObject().put("title", request.title).put("category", category?.name))

    fun trackPlanUpdate(details: PlanDetails, plan: NeoSavingPlanResponse?) = trackEvent("Saving Plan Updated",
        JSONObject().put("name", details.name).put("years", details.years).put("months", details.months).put("planId", plan?.id))

    // Money moves on a saving plan.
    private fun trackPlan(name: String, plan: NeoSavingPlanResponse) = trackEvent(name, JSONObject().put("planId", plan.id).put("balance", plan.neoSavingPlanBalance))
    /**
     * The four plan events share trackPlan, so each carries the plan's id and its
     * neoSavingPlanBalance.
     */
    fun trackAddFunds(plan: NeoSavingPlanResponse) = trackPlan("Saving Plan Money Added", plan)
    fun trackClose(plan: NeoSavingPlanResponse) = trackPlan("Saving Plan Closed", plan)
    fun trackEdit(plan: NeoSavingPlanResponse) = trackPlan("Saving Plan Edited", plan)
    fun trackAutoSave(plan: NeoSavingPlanResponse) = trackPlan("Saving Plan Auto Save Changed", plan)

    /**
     * Sends one event per plan, all under the same name; an empty list sends nothing.
     */
    fun trackPlans(plans: ArrayList<NeoSavingPlanResponse>) = plans.forEach { trackEvent("Saving Plan Completed", JSONObject().put("planId", it.id)) }

    /**
     * Callers that omit step and total send -1 for each, and a null plan leaves planId out.
     */
    fun logPlanEvent(name: String, plan: NeoSavingPlanResponse?, step: Int = -1, total: Int = -1) =
        trackEvent(name, JSONObject().put("planId", plan?.id).put("step", step).put("total", total))

    /** A plan was created on an investment. */
    fun trackSavingPlan(type: String, scheme: String, investmentId: String, categoryId: String, goalName: String, target: Double, duration: String) =
        trackEvent("Saving Plan Created", JSONObject().put("type", type).put("scheme", scheme).put("investmentId", investmentId)
            .put("categoryId", categoryId).put("goalName", goalName).put("target", target).put("duration", duration))

    /**
     * Overloads the other trackSavingPlan by its parameter list and sends a different event name.
     */
    fun trackSavingPlan(frequency: String, category: String, goalName: String, initialAmount: Double, subCategory: String, scheme: String, amount: Double) =
        trackEvent("Saving Plan First Save", JSONObject().put("frequency", frequency).put("category", category).put("goalName", goalName)
            .put("initialAmount", initialAmount).put("subCategory", subCategory).put("scheme", scheme).put("amount", amount))

    /**
     * The two types are joined with a slash, so rd "RD" and mf "MF" give "RD/MF".
     */
    fun trackInvestment(rd: String, mf: String, investmentId: String, categoryId: String, category: String, amount: Double, amountText: String) =
        trackEvent("Investment Selected", JSONObject().put("types", "$rd/$mf").put("investmentId", investmentId).put("categoryId", categoryId)
            .put("category", category).put("amount", amount).put("amountText", amountText))
    fun trackCloseClicked(plan: NeoSavingPlanResponse, amount: Double) = trackEvent("MF Close Clicked", JSONObject().put("planId", plan.id).put("amount", amount))
    /**
     * Sends the event name with no properties.
     */
    fun trackCloseConfirmed() = trackEvent("MF Close Confirmed", null)

    fun logWithdrawClicked(plan: NeoSavingPlanResponse, amount: Double) = trackEvent("MF Withdraw Clicked", JSONObject().put("planId", plan.id).put("amount", amount))
    fun logWithdrawConfirmed() = trackEvent("MF Withdraw Confirmed", null)

    fun logPageView(page: String) = trackEvent("Page View", JSONObject().put("page", page))

    // Wellness
    fun setUserProperty(name: String, value: String) = trackEvent("User Property", JSONObject().put(name, value))

    /**
     * Each Bundle key becomes a JSON key holding the value Bundle.get returns for it.
     */
    fun logBundleEvent(name: String, params: android.os.Bundle) = trackEvent(name, JSONObject(params.keySet().associateWith { params.get(it) }))

    companion object {
        @Volatile
        private var instance: AnalyticsTracker? = null

        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second null check inside it stops two threads from each making a tracker. Only the first
        // call's sharedPrefSource is kept, and later arguments are ignored.
        @JvmStatic
        fun getInstance(context: Context, sharedPrefSource: SharedPrefSource): EventTracker =
            instance ?: synchronized(this) {
                instance ?: AnalyticsTracker(context.applicationContext, sharedPrefSource).also { instance = it }
            }
    }
}
