package ai.meltabex.android.data.neo_saving_plan

/** The reply to a close request: whether the user's account can receive the plan's balance. */
data class NeoSavingPlanFormResponse(val accountExists: Boolean = false)
