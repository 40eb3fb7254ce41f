package ai.meltabex.android.pin

import ai.meltabex.android.R
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

/** Safe Args: from the account-created screen to the first PIN setup (create_account's graph). */
object AccountCompletedDirections {
    fun startSecurityStatus(): NavDirections = ActionOnlyNavDirections(R.id.startSecurityStatus)
}
