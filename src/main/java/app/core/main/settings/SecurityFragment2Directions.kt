package app.core.main.settings

import ai.meltabex.android.R
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

/** Safe Args: from the security settings to entering the current PIN. */
object SecurityFragment2Directions {
    fun actionChangePin(): NavDirections = ActionOnlyNavDirections(R.id.action_change_pin)
}
