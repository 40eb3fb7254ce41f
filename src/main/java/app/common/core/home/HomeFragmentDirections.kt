package app.common.core.home

import ai.meltabex.android.R
import ai.meltabex.android.data.neo_saving_plan.SavingCategory
import ai.meltabex.android.saving_plan.Directions
import androidx.core.os.bundleOf

/** Safe Args: the saving tab's actions in HomeActivity's graph. */
object HomeFragmentDirections {
    /** A new plan opens the plan host on its create screen (the list's `redirection`), with the category picked, if any. */
    fun actionToSavingPlanFlow(isFromMainFlow: Boolean = false, isNewPlan: Boolean = false, shouldShowStepsCompletedPopup: Boolean = false,
                               savingCategory: SavingCategory? = null) =
        Directions(R.id.savingPlanActivity, bundleOf("isFromMainFlow" to isFromMainFlow, "isNewPlan" to isNewPlan,
            "shouldShowStepsCompletedPopup" to shouldShowStepsCompletedPopup, "savingCategory" to savingCategory,
            "redirection" to "create_saving_plan_screen".takeIf { isNewPlan }))

    fun actionToAutoSave() = Directions(R.id.fragmentReminderList)
}
