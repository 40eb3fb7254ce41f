package ai.meltabex.android.analytics

import org.json.JSONObject

/**
 * Where the screens send their analytics events.
 */
interface EventTracker {
    fun trackEvent(name: String, properties: JSONObject? = null)

    fun track(name: String, properties: JSONObject) = trackEvent(name, properties)
}
