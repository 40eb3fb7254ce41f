/*
 * Carries an event name, a payload string and a user id together.
 */
package ai.meltabex.android.data.user

import androidx.annotation.Keep

@Keep
data class TrackUserEventRequest(
    val eventName: String,
    val jsonString: String,
    val neoUserId: String
)
