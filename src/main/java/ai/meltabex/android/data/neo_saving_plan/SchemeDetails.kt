/*
 * Holds one scheme's settings as an immutable value with no logic of its own: name, code,
 * description, net asset value, minimum amounts, purchase day bounds and several flags kept as
 * text rather than booleans.
 */
package ai.meltabex.android.data.neo_saving_plan

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class SchemeDetails(
        val allowMNCP: String,
        val camsNav: Double,
        val description: String,
        val isActive: Boolean,
        val isLiquidFund: Boolean,
        val limitSub: String,
        val minDailyStpAmt: Double,
        val minInitialDeposit: Double,
        val minLumpsumAmt: Double,
        val minStpAmt: Double,
        val monthSipAmount: String,
        val mustReinvest: String,
        val nipAmount: Double,
        val nipoAdditionalAmt: Double,
        val noOfStpInst: Double,
        val purFromDay: Double,
        val purToDay: Double,
        val schCode: String,
        val schName: String,
        val schemeOption: String,
        val sipAllowed: String,
        val smallCap: String,
        val status: String,
        val minRedeemAmt: Double
): Serializable
