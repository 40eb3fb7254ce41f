/*
 * Immutable four-field record; @Keep stops code shrinking from removing or renaming the class or
 * its fields.
 */
package ai.meltabex.android.data.sipcalculator

import androidx.annotation.Keep

@Keep
data class Monthly(
    val durationInMonths: Int,
    val returns: Int,
    val saveAmount: Double,
    val totalSaving: Int
)
