/*
 * Builds an AppInfo snapshot of the running app from PackageManager. Package info supplies the
 * version and install times, application info supplies the label, flags and SDK levels, and the
 * installer is looked up by API level. A NameNotFoundException from getPackageInfo is not caught
 * here; only the installer lookup has a fallback.
 */
package one.upswing.sdk

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build

import androidx.core.content.pm.PackageInfoCompat

import one.upswing.sdk.util.appinfo.AppInfo

/** Extracts application metadata as an [AppInfo] instance. */
public fun getAppInfo(context: Context): AppInfo {
    val pm = context.packageManager
    val packageName = context.packageName
    val pi = pm.getPackageInfo(packageName, 0)
    val applicationInfo = pm.getApplicationInfo(packageName, 0)

    val versionName = pi.versionName ?: ""
    // PackageInfoCompat returns the full long version code on API 28 and later, and the int
    // versionCode widened to a long on older releases.
    val versionCode: Long = PackageInfoCompat.getLongVersionCode(pi)

    val appName = pm.getApplicationLabel(applicationInfo).toString()
    val installTime = pi.firstInstallTime
    val updateTime = pi.lastUpdateTime

    val flags = applicationInfo.flags
    // Each value is a single-bit test on the flags mask. For example, a mask with FLAG_SYSTEM set
    // and FLAG_DEBUGGABLE clear gives isSystemApp true and isDebuggable false.
    val isDebuggable = (flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    val isSystemApp = (flags and ApplicationInfo.FLAG_SYSTEM) != 0

    val targetSdkVersion = applicationInfo.targetSdkVersion
    // ApplicationInfo has minSdkVersion only from API 24, so older devices report 0.
    val minSdkVersion =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            applicationInfo.minSdkVersion
        } else {
            0
        }

    // A null installer name or any exception from either lookup yields "unknown", so
    // appInstallSource is never null.
    val installer =
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                pm.getInstallSourceInfo(packageName).installingPackageName ?: "unknown"
            } else {
                @Suppress("DEPRECATION")
                pm.getInstallerPackageName(packageName) ?: "unknown"
            }
        } catch (_: Exception) {
            "unknown"
        }

    return AppInfo(
        appVersionName = versionName,
        appVersionCode = versionCode,
        appName = appName,
        applicationId = packageName,
        isAppDebuggable = isDebuggable,
        isSystemApp = isSystemApp,
        appTargetSdkVersion = targetSdkVersion,
        appMinSdkVersion = minSdkVersion,
        appInstallSource = installer,
        firstInstallTime = installTime,
        lastUpdateTime = updateTime
    )
}
