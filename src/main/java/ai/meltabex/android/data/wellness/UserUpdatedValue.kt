/*
 * Carries a user-entered income amount paired with its currency string.
 */
package ai.meltabex.android.data.wellness

import androidx.annotation.Keep

@Keep
data class UserUpdatedValue(
    val currency: String,
    val income: Double
)
