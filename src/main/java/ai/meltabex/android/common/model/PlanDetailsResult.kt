package ai.meltabex.android.common.model

import androidx.annotation.Keep

/**
 * The auto-save reminder attached to a saving plan.
 */
@Keep
data class PlanDetailsResult(
    val planId: String? = null,
    val planTypeDomain: String? = null,
    val subDomain: String? = null,
    val amount: Double? = null
)
