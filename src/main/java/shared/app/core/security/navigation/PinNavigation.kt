package shared.app.core.security.navigation

import ai.meltabex.android.R
import androidx.navigation.ActionOnlyNavDirections

/** Safe Args: from creating the PIN to confirming it. */
object PinNavigation {
    fun toNext() = ActionOnlyNavDirections(R.id.action_to_confirmSecurityPinFragment)
}
