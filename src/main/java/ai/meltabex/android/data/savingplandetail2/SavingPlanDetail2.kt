package ai.meltabex.android.data.savingplandetail2

import ai.meltabex.android.data.savingpath.SchemeInfo

/** A plan's scheme details: the scheme, what the plan earned so far, its exit load and document. */
data class SavingPlanDetail2(
    val schemeInfo: SchemeInfo,
    val extraEarnedAmount: Int,
    val exitLoad: Double,
    val exitLoadContent: String,
    val schemeDoc: String
)
