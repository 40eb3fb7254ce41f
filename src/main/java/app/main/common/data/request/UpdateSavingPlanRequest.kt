package app.main.common.data.request

import com.google.gson.annotations.SerializedName

/** The editable details of a mutual-fund plan. */
data class UpdateSavingPlanRequest(
    @SerializedName("neoSavingPlanName") val name: String?,
    val imgUrl: String?,
    val targetAmount: Int?,
    val tenureMonths: String?,
    val tenureYears: String?,
    val durationType: String?
)
