/*
 * Result holding a Double roi and three nullable parts; piggyBankResponse reuses the
 * regular-deposit type, so it also has monthly and weekly parts.
 */
package ai.meltabex.android.data.sipcalculator

import androidx.annotation.Keep

@Keep
data class SipCalculatorResponse(
    val roi: Double,
    val smartDepositRegularResponse: SmartDepositRegularResponse?,
    val smartDepositOpenEndedResponse: SmartDepositOpenEndedResponse?,
    val piggyBankResponse: SmartDepositRegularResponse?
)
