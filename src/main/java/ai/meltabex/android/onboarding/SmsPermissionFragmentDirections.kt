/*
 * Safe Args: the SMS-permission screen's single action, which leads to the next screen.
 */
package ai.meltabex.android.onboarding

import ai.meltabex.android.R
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

object SmsPermissionFragmentDirections {
    fun actionNext(): NavDirections = ActionOnlyNavDirections(R.id.action_sms_permission_next)
}
