/*
 * Reminder request payload where type defaults to "PAN", so callers supply only timeStamp.
 */
package ai.meltabex.android.data.account.create

import androidx.annotation.Keep

@Keep
data class PanReminderRequest(
    val type: String = "PAN",
    val timeStamp: Long
)
