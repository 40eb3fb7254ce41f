package ai.meltabex.android.common.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The auto-save reminder attached to a saving plan.
 */
@Keep
data class PlanDetailsResult(
    val planId: String? = null,
    val planTypeDomain: String? = null,
    val subDomain: String? = null,
    val amount: Double? = null,
    @SerializedName("frequency") private val siFrequency: String? = null,
    @SerializedName("date") private val siDate: String? = null,
    @SerializedName("mandate") private val mandateId: String? = null
) {
    fun amount() = amount ?: 0.0
    fun frequency() = siFrequency.orEmpty()
    fun date() = siDate.orEmpty()
    fun mandate() = mandateId
}
