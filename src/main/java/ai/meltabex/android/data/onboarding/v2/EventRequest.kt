/*
 * Pairs a device id with an event name; both fields stay reassignable.
 */
package ai.meltabex.android.data.onboarding.v2

import androidx.annotation.Keep

@Keep
data class EventRequest(
    var deviceId: String,
    var eventName: String
)
