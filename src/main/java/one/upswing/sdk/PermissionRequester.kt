/*
 * Asks for a batch of runtime permissions through a fragment and reports one PermissionResult per
 * request. Callers add groups to pendingGroups and then call request with a listener. If
 * everything is already granted, GRANTED is reported at once; otherwise the system dialog is
 * launched and onPermissionsResult sorts the answers. notifyResult delivers the result, clears
 * pendingGroups and resets the listener to ResultIgnorer, so each listener gets at most one
 * result. The launcher is registered in the constructor, so the object must be built while the
 * fragment can still register for activity results.
 */
package one.upswing.sdk

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

class PermissionRequester(
    private val fragment: Fragment,
    private val preferences: PermissionPreferences
) {
    /**
     * requireContext throws if the fragment is not attached when this is read.
     */
    private val context: Context get() = fragment.requireContext().applicationContext
    val pendingGroups = mutableListOf<PermissionGroup>()
    /**
     * The denied map starts from the one saved in PermissionPreferences.
     */
    private var deniedPermissions: Map<String, Boolean> = preferences.getPermissionMap()
    private val permissionLauncher =
        fragment.registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { results -> onPermissionsResult(results) }
    private var resultListener: (PermissionResult) -> Unit = ResultIgnorer

    fun isNotificationGranted(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            isGranted(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            NotificationManagerCompat.from(context).areNotificationsEnabled()
        }
    }

    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    private fun onPermissionsResult(results: Map<String, Boolean>) {
        // For example, {CAMERA: true, RECORD_AUDIO: false} leaves {RECORD_AUDIO: false}.
        val deniedStatuses = results.filterValues { !it }

        if (deniedStatuses.isEmpty()) {
            deniedPermissions = deniedStatuses
            notifyResult(PermissionResult.GRANTED)
        } else {
            // This covers every pending permission, including ones granted in this round.
            val groupPermissions = pendingGroups.flatMap { it.permissions.asList() }

            // After a denial, a rationale flag means the user can still be asked (DENIED); no flag
            // on any permission yields NEVER_ASK.
            val shouldShowRationale = groupPermissions.any { permission ->
                fragment.shouldShowRequestPermissionRationale(permission)
            }

            if (shouldShowRationale) {
                deniedPermissions = deniedStatuses
                notifyResult(PermissionResult.DENIED)
            } else {
                deniedPermissions = deniedStatuses
                notifyResult(PermissionResult.NEVER_ASK)
            }
        }

        // This runs after notifyResult, so for GRANTED the empty map is written a second time.
        preferences.savePermissionMap(deniedPermissions)
    }

    fun request(listener: (PermissionResult) -> Unit): PermissionRequester {
        resultListener = listener

        // With no pending groups, this is true and GRANTED is reported without any dialog.
        val isAllGranted = pendingGroups.all { group ->
            group.permissions.all { isGranted(it) }
        }
        if (isAllGranted) {
            notifyResult(PermissionResult.GRANTED)
            return this
        }

        val permissionsToRequest = pendingGroups.flatMap { it.permissions.asList() }.toTypedArray()
        // The answer arrives later in onPermissionsResult, which still uses the listener stored
        // above.
        permissionLauncher.launch(permissionsToRequest)

        return this
    }

    private fun notifyResult(result: PermissionResult) {
        // The listener runs before pendingGroups is cleared, so any groups it adds are removed
        // right after.
        resultListener(result)

        if (result == PermissionResult.GRANTED) {
            preferences.savePermissionMap(emptyMap())
        }

        pendingGroups.clear()
        resultListener = ResultIgnorer
    }

}
