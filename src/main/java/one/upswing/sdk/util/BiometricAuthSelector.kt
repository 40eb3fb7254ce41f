/*
 * Picks the biometric helper once, at construction: the prompt-backed one when the device config
 * reports biometric support, otherwise the no-op variant.
 */
package one.upswing.sdk.util

import androidx.activity.result.ActivityResultRegistry
import androidx.fragment.app.FragmentActivity

import one.upswing.sdk.DeviceConfig

internal class BiometricAuthSelector(activity: FragmentActivity, resultRegistry: ActivityResultRegistry) {
    val authUtil: AbsBiometricAuthUtil
    init {
        authUtil =
        if (DeviceConfig(activity).capabilities().isBiometricSupported()) {
            BiometricAuthUtil(activity, resultRegistry)
        } else {
            NoOpsBiometricAuthUtil()
        }
    }
}
