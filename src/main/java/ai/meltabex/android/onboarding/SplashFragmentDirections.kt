/*
 * Builds the splash screen's one navigation action, resume onboarding, which carries no arguments.
 */
package ai.meltabex.android.onboarding

import ai.meltabex.android.R
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

/** Safe Args: the splash's actions. */
object SplashFragmentDirections {
    fun actionResumeOnboarding(): NavDirections = ActionOnlyNavDirections(R.id.action_resume_onboarding)
}
