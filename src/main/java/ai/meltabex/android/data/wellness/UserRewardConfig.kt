/*
 * Holds reward display text, an emoji, and availability and visibility flags.
 */
package ai.meltabex.android.data.wellness

import androidx.annotation.Keep

@Keep
data class UserRewardConfig(
    val content: String,
    val emoji: String,
    val isRewardAvailable: Boolean,
    val isVisible: Boolean
)
