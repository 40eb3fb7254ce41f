/*
 * Request whose six fields all default to null, so a caller sets only the inputs it has.
 */
package ai.meltabex.android.data.sipcalculator

import androidx.annotation.Keep

@Keep
data class SipRequest(
    val targetAmount: Int? = null,
    val tenureMonths: Int? = null,
    val tenureYears: Int? = null,
    val savingPath: String? = null,
    val montlySaveAmount: Int? = null,
    val schemeId: String? = null,
)
