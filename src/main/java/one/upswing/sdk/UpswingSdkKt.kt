@file:JvmName("UpswingSdkKt")

package one.upswing.sdk

import android.content.Context

/**
 * Returns the current version of the Upswing SDK.
 *
 * @return The version name of the Upswing SDK as a String.
 */
public fun getUpswingSdkVersion(): String {
    // Hard-coded literal. Nothing derives it from build metadata.
    return "1.2.3"
}

/**
 * Clears the locally stored data of the Upswing SDK, e.g. when the user
 * logs out of the host application.
 *
 * @param context The Android context used to reach the SDK's stored data.
 */
public fun upswingSdkLogout(context: Context) {
    // The application context is used so the stored settings never hold on to an Activity.
    val appContext = context.applicationContext

    val storageHolder = SdkSettings.holder.getValue(appContext)

    val permissionPrefs = storageHolder as PermissionPreferences

    permissionPrefs.resetSession()
}
