/*
 * Wraps one non-null wellness score content block for learn-and-grow.
 */
package ai.meltabex.android.data.wellness

import androidx.annotation.Keep

@Keep
data class WellnessLearnAndGrowResponse(
    val wellnessaScore: WellnessScoreContent
)
