/*
 * Carries plan figures: a duration in months, a Double interest and whole-number amounts.
 */
package ai.meltabex.android.data.savingpath

import androidx.annotation.Keep

@Keep
data class PlanReturnsResponse(
    val durationInMonths: Int,
    val interest: Double,
    val returns: Int,
    val saveAmount: Int,
    val totalSaving: Int
)
