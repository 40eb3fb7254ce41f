/*
 * Gson fills these fields from a recommended saving plan and two recommendation texts, using their
 * SerializedName keys. Each field's Kotlin default is an empty string.
 */
package ai.meltabex.android.data.neo_saving_plan

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class RecommendedPlanResponse(
    @SerializedName("recommendedSavingPlan") var recommendedSavingPlan: String? = "",
    @SerializedName("rdRecommendedText") var rdRecommendedText: String? = "",
    @SerializedName("sdRecommendedText") var sdRecommendedText: String? = "",
)
