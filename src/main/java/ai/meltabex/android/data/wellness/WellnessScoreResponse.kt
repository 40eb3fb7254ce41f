package ai.meltabex.android.data.wellness

import androidx.annotation.Keep

/** The user's wellness score as the server computes it from the submitted answers. */
@Keep
data class WellnessScoreResponse(
    val wellnessScore: Int,
    val maxScore: String,
    val topUserPercentageMessage: String?,
    val topUserPercentageMessageColor: String?,
    val scoreChange: String?
)
