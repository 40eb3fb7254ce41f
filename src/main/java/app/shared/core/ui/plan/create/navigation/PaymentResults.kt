package app.shared.core.ui.plan.create.navigation

import ai.meltabex.android.R
import ai.meltabex.android.saving_plan.Directions

/** The screens a plan's first payment leads to. */
object PaymentResults {
    object Action {
        fun success() = Directions(R.id.action_to_savingPlanLongTermCreationSuccessFragment2)
        fun failed() = Directions(R.id.action_to_savingPlanCreationFailureFragment)
    }
}
