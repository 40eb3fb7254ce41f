/*
 * Regular-deposit result whose monthly and weekly parts are both required, never null.
 */
package ai.meltabex.android.data.sipcalculator

import androidx.annotation.Keep

@Keep
data class SmartDepositRegularResponse(
    val monthly: Monthly,
    val weekly: Weekly
)
