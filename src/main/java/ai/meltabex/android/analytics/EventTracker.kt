/*
 * Declares trackEvent as the one abstract call; every default method builds its properties and
 * forwards to it, so an implementation needs only that method.
 */
package ai.meltabex.android.analytics

import android.os.Bundle
import org.json.JSONObject

/**
 * Where the screens send their analytics events.
 */
interface EventTracker {
    fun trackEvent(name: String, properties: JSONObject? = null)

    fun track(name: String) = trackEvent(name)

    /**
     * Copies each Bundle key and its value into the JSON properties.
     */
    fun logEvent(name: String, bundle: Bundle) =
        trackEvent(name, JSONObject().apply { bundle.keySet().forEach { put(it, bundle.get(it)) } })

    fun trackSmartTip(title: String, deepLink: String, userId: String, date: String, category: String) = trackEvent("Smart Tip Clicked",
        JSONObject().put("title", title).put("deepLink", deepLink).put("userId", userId).put("date", date).put("category", category))

    fun track(name: String, properties: JSONObject) = trackEvent(name, properties)
}
