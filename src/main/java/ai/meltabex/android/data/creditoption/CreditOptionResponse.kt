/*
 * Response holding an id, a list of Credit entries, a creditId, and showCredits kept as a String.
 */
package ai.meltabex.android.data.creditoption

import androidx.annotation.Keep

@Keep
data class CreditOptionResponse(
    val id: String,
    val credits: List<Credit>,
    val creditId: String,
    val showCredits: String
)
