package ai.meltabex.android.analytics

import ai.meltabex.android.data.local.SharedPrefSource
import android.content.Context
import android.util.Log
import org.json.JSONObject

/**
 * The app's event tracker, one per process.
 */
class AnalyticsTracker private constructor(
    private val context: Context,
    private val sharedPrefSource: SharedPrefSource
) : EventTracker {

    private var step = 0

    override fun trackEvent(name: String, properties: JSONObject?) {
        Log.d("Analytics", "$name ${properties ?: ""}")
    }

    fun userId() = sharedPrefSource.getString(SharedPrefSource.KEY_USER_ID)

    /** Counts the onboarding steps the user completes. */
    fun nextStep() = trackEvent("Onboarding Step", JSONObject().put("step", ++step))

    fun trackNotificationEvent(name: String, title: String, content: String, deepLink: String, androidTitle: String, androidContent: String) =
        trackEvent(name, JSONObject().put("title", title).put("content", content).put("deepLinking", deepLink)
            .put("androidTitle", androidTitle).put("androidContent", androidContent))

    /** Starts the session's analytics for the signed-in user. */
    fun initialize() = trackEvent("Session Start", JSONObject().put("userId", sharedPrefSource.getString(SharedPrefSource.KEY_USER_ID)))

    fun logEvent(name: String, value: String? = null) = trackEvent(name, value?.let { JSONObject().put("value", it) })

    fun logPageView(page: String) = trackEvent("Page View", JSONObject().put("page", page))

    // Wellness (issue 13)
    fun setUserProperty(name: String, value: String) = trackEvent("User Property", JSONObject().put(name, value))

    fun logBundleEvent(name: String, params: android.os.Bundle) = trackEvent(name, JSONObject(params.keySet().associateWith { params.get(it) }))

    companion object {
        @Volatile
        private var instance: AnalyticsTracker? = null

        @JvmStatic
        fun getInstance(context: Context, sharedPrefSource: SharedPrefSource): EventTracker =
            instance ?: synchronized(this) {
                instance ?: AnalyticsTracker(context.applicationContext, sharedPrefSource).also { instance = it }
            }
    }
}
