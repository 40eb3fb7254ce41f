/*
 * Holds an income as a Double alongside its currency string.
 */
package ai.meltabex.android.data.wellness

import androidx.annotation.Keep

@Keep
data class SmartValue(
    val currency: String,
    val income: Double
)
