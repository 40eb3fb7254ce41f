/*
 * Holds one onboarding content item: an emoji icon with its text.
 */
package ai.meltabex.android.data.onboarding.v2

import androidx.annotation.Keep

@Keep
data class Content(
    val iconEmoji: String,
    val text: String
)
