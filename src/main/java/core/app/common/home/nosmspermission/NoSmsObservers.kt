/*
 * Provides two observers for the no-SMS-permission screen. One leaves the screen once the
 * permission is granted, and the other shows error messages as long toasts.
 */
package core.app.common.home.nosmspermission

import ai.meltabex.android.R
import ai.meltabex.android.home.nosmspermission.NoSmsPermissionFragment
import ai.meltabex.android.util.isCurrentDestination
import android.widget.Toast
import androidx.lifecycle.Observer

/** With the permission granted the gate steps aside. */
class PermissionObserver(private val fragment: NoSmsPermissionFragment) : Observer<Boolean> {
    override fun onChanged(granted: Boolean?) {
        // The destination check keeps a repeated or late true from popping whatever screen is
        // current after leaving.
        if (granted == true && fragment.isCurrentDestination(R.id.fragmentNoSmsPermission)) fragment.navController().navigateUp()
    }
}

class ErrorObserver(private val fragment: NoSmsPermissionFragment) : Observer<String?> {
    override fun onChanged(message: String?) {
        // A null message shows nothing.
        message?.let { Toast.makeText(fragment.requireContext(), it, Toast.LENGTH_LONG).show() }
    }
}
