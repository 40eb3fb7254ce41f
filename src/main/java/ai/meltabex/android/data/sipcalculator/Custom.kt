/*
 * Immutable record of a duration in months, returns, save amount and total saving.
 */
package ai.meltabex.android.data.sipcalculator

import androidx.annotation.Keep

@Keep
data class Custom(
    val durationInMonths: Int,
    val returns: Int,
    val saveAmount: Double,
    val totalSaving: Int
)
