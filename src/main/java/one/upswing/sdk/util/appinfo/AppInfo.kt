/*
 * Immutable record of an app's version, identity, flags, SDK levels and install details.
 */
package one.upswing.sdk.util.appinfo

/**
 * Only appInstallSource may be null.
 */
data class AppInfo(
    val appVersionName: String,
    val appVersionCode: Long,
    val appName: String,
    val applicationId: String,
    val isAppDebuggable: Boolean,
    val isSystemApp: Boolean,
    val appTargetSdkVersion: Int,
    val appMinSdkVersion: Int,
    val appInstallSource: String?,
    val firstInstallTime: Long,
    val lastUpdateTime: Long
)
