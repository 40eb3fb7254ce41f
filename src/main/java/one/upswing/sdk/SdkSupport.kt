package one.upswing.sdk

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.PersistableBundle
import android.util.Base64
import android.util.Log
import android.webkit.ValueCallback
import one.upswing.sdk.upiintent.data.AvailableApp
import java.io.File

/** Values kept for the running session only (root check, loaded private key). */
internal object SessionCache {
    val cache: MutableMap<String, Any?> = mutableMapOf()
}

/** A screen state: nothing yet, or ready with [ReadyState.value]. */
sealed class UiState<out T> {
    object Idle : UiState<Nothing>()
    data class ReadyState<T>(val value: T) : UiState<T>()
}

internal object LogMessageBuilder {
    fun start(text: String): StringBuilder = StringBuilder(text)
}

internal object Base64Util {
    fun decode(text: String): ByteArray = Base64.decode(text, Base64.NO_WRAP)

    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    /** Copies the Base64-decoded text, marked sensitive so the system hides it in previews. */
    fun copyToClipboard(activity: Activity, base64Text: String) {
        val clip = ClipData.newPlainText("", String(decode(base64Text)))
        clip.description.extras = PersistableBundle().apply { putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true) }
        (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(clip)
    }

    /** Installed apps that open [uri]. */
    fun getAppsForUri(activity: Activity, uri: Uri): List<AvailableApp> {
        val pm = activity.packageManager
        return pm.queryIntentActivities(Intent(Intent.ACTION_VIEW, uri), 0).map {
            AvailableApp(it.activityInfo.packageName, it.loadLabel(pm).toString())
        }.distinctBy { it.applicationId }
    }

    /** A package name is looked up; a scheme ("upi://…") counts when some app opens it. */
    fun isInstalled(activity: Activity, packageNameOrScheme: String): Boolean =
        if (packageNameOrScheme.contains(":")) getAppsForUri(activity, Uri.parse(packageNameOrScheme)).isNotEmpty()
        else try {
            activity.packageManager.getPackageInfo(packageNameOrScheme, 0); true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
}

internal object NetworkConnectivity {
    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}

/** Runtime permissions the page asks for, in groups. */
sealed class PermissionGroup(val permissions: Array<String>) {
    object PhoneState : PermissionGroup(arrayOf(Manifest.permission.READ_PHONE_STATE))
    object Sms : PermissionGroup(arrayOf(Manifest.permission.SEND_SMS))
    class Custom(permission: String) : PermissionGroup(arrayOf(permission))
}

internal sealed class CopiedCardStatus {
    object Success : CopiedCardStatus()
    data class Failure(val status: String) : CopiedCardStatus()
}

/** True when an `su` binary is on the device or the build is signed with test keys. */
internal fun RootCheck(): Boolean =
    Build.TAGS?.contains("test-keys") == true ||
        listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk").any { File(it).exists() }

interface CustomTabsLauncher {
    fun bindService(): Boolean
    fun launchUrl(uri: Uri)
}

/** Opens a picker for the page's file input and answers [filePathCallback]. */
internal fun interface FileChooserHandler {
    fun launchFilePicker(filePathCallback: ValueCallback<Array<Uri>>)
}

/** Where SDK events are tracked. */
interface Repository {
    fun trackEvent(screen: String, element: String, action: String, stage: String)
}

/** Keeps tracked events, one line each, in the SDK's own preferences. */
internal class PreferenceStorage(context: Context) : Repository {
    private val preferences = context.getSharedPreferences("one.upswing.sdk.event_log", Context.MODE_PRIVATE)

    override fun trackEvent(screen: String, element: String, action: String, stage: String) {
        val line = "${System.currentTimeMillis()}|$screen|$element|$action|$stage"
        val log = preferences.getString("events", "").orEmpty()
        preferences.edit().putString("events", if (log.isEmpty()) line else "$log\n$line").apply()
    }
}

internal class NoOpStorage : Repository {
    override fun trackEvent(screen: String, element: String, action: String, stage: String) {}
}

/** Crash reporting when Sentry is off: the device log. */
internal class FallbackStorage : CrashReporter {
    override fun reportRootedDevice() { Log.w("UpswingSdk", "Device is rooted") }
    override fun reportMessage(message: String) { Log.w("UpswingSdk", message) }
    override fun reportException(throwable: Throwable) { Log.w("UpswingSdk", throwable) }
    override fun close() {}
}

/**
 * What this device and app allow the SDK. Crash reporting to Sentry is on only when the app's
 * manifest sets meta-data `one.upswing.sdk.reporting` to true (its DSN is the partner's).
 */
internal class DeviceConfig(private val context: Context) {
    class Flag(private val enabled: Boolean) {
        fun isEnabled() = enabled
    }

    class Capabilities {
        /** Device lock / biometric prompts exist from API 23 on. */
        fun isBiometricSupported() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    val storageFlag = Flag(true)

    fun reportingFlag() = Flag(
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getBoolean("one.upswing.sdk.reporting") == true
    )

    fun capabilities() = Capabilities()
}
