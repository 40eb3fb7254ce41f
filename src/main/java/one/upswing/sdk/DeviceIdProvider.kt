/*
 * Reads the device's Android ID from secure settings and gathers fixed build facts into one
 * DeviceSpecs record, with that ID passed last.
 */
package one.upswing.sdk

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import one.upswing.sdk.util.DeviceSpecs

/** The device's id (ANDROID_ID) and build facts for the page and crash reports. */
internal class DeviceIdProvider(private val context: Context) {
    /**
     * A null setting becomes an empty string, so callers always get a non-null ID.
     */
    @SuppressLint("HardwareIds")
    fun getDeviceId(): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

    /**
     * Reads the ID again on each call; a null radio version becomes an empty string.
     */
    fun getDeviceSpecs() = DeviceSpecs(
        Build.MANUFACTURER, Build.PRODUCT, Build.HARDWARE, Build.FINGERPRINT, Build.BRAND, Build.HOST,
        Build.getRadioVersion().orEmpty(), Build.MODEL, Build.BOARD, Build.VERSION.SDK_INT, Build.VERSION.RELEASE,
        getDeviceId()
    )
}
