/*
 * Carries an integer income whose currency defaults to INR when omitted.
 */
package ai.meltabex.android.data.wellness

import androidx.annotation.Keep

@Keep
data class EditSalaryRequest(
    val currency: String = "INR",
    val income: Int
)
