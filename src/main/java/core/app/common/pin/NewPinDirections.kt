package core.app.common.pin

import ai.meltabex.android.R
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

/** Safe Args: from the new PIN on to confirming it, or out of the PIN change. */
object NewPinDirections {
    fun actionConfirmNewPin(): NavDirections = ActionOnlyNavDirections(R.id.action_confirm_new_pin)
    fun actionExitNewPin(): NavDirections = ActionOnlyNavDirections(R.id.action_exit_new_pin)
}
