/*
 * Holds short and full score descriptions plus the learn-and-grow section items.
 */
package ai.meltabex.android.data.wellness

import androidx.annotation.Keep

@Keep
data class WellnessScoreContent(
    val scoreDescSmall: String,
    val scoreDesc: String,
    val sectionsList: List<LearnAndGrowItem>
)
