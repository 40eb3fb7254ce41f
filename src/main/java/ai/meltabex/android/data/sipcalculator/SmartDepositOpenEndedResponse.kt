/*
 * Open-ended result with one entry per horizon; year_5 is the only one that may be null.
 */
package ai.meltabex.android.data.sipcalculator

import androidx.annotation.Keep

@Keep
data class SmartDepositOpenEndedResponse(
    val custom: Custom,
    val month_6: Month,
    val year_1: Year,
    val year_2: Year,
    val year_3: Year,
    val year_5: Year?
)
