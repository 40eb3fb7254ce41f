package app.common.core.onboarding

import ai.meltabex.android.R
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

/** Safe Args: the global actions of the onboarding graph. */
object OnBoardingDirections {
    fun actionToHome(): NavDirections = ActionOnlyNavDirections(R.id.action_to_destHomeActivity)
}
