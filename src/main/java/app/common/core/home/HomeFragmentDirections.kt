package app.common.core.home

import ai.meltabex.android.R
import ai.meltabex.android.saving_plan.Directions
import androidx.core.os.bundleOf

/** Safe Args: the saving tab's actions in HomeActivity's graph. */
object HomeFragmentDirections {
    fun actionToSavingPlanFlow(isFromMainFlow: Boolean = false, isNewPlan: Boolean = false, shouldShowStepsCompletedPopup: Boolean = false) =
        Directions(R.id.savingPlanActivity, bundleOf("isFromMainFlow" to isFromMainFlow, "isNewPlan" to isNewPlan,
            "shouldShowStepsCompletedPopup" to shouldShowStepsCompletedPopup))

    fun actionToAutoSave() = Directions(R.id.fragmentReminderList)
}
