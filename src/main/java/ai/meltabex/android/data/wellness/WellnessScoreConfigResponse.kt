/*
 * Holds a user's wellness-score config; isEnabled needs config to equal "enabled" exactly, so
 * "Enabled" reads false.
 */
package ai.meltabex.android.data.wellness

import androidx.annotation.Keep

@Keep
data class WellnessScoreConfigResponse(
    val config: String,
    val configType: String,
    val id: String,
    val neoUserId: String
) {
    /**
     * Check if wellness score is enabled.
     */
    val isEnabled: Boolean
        get() = config == "enabled"
}
