/*
 * Runs user verification for the activity. On Android 11 and later with a usable strong biometric
 * it shows a prompt that also accepts the device credential; otherwise it falls back to the system
 * confirm-credential screen. authenticate stores the three callbacks on the instance, and both
 * BiometricCallback and the result handler registered in onCreate read them from there, so only
 * the latest caller is notified. onCreate must run before authenticate reaches the credential
 * path, because the launcher is lateinit. With no secure lock and no usable biometric,
 * authenticate reports success straight away.
 */
package one.upswing.sdk.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner

internal class BiometricAuthUtil(
    val activity: FragmentActivity,
    val resultRegistry: ActivityResultRegistry
) : AbsBiometricAuthUtil() {
    /**
     * These are overwritten on every authenticate call, and the empty defaults absorb any result
     * that arrives before then.
     */
    var onSuccess: () -> Unit = {}
    var onFailure: (String) -> Unit = {}
    var onError: (String) -> Unit = {}
    private lateinit var launchPinOrPatternPrompt: ActivityResultLauncher<Intent>

    fun canUseBiometric() =
        BiometricManager.from(activity).canAuthenticate(BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // ActivityResultRegistry requires registration before the owner reaches STARTED, which is
        // why this happens in onCreate. Any result other than OK, back press included, is reported
        // as an error.
        launchPinOrPatternPrompt = resultRegistry.register("key_pin_pattern_prompt", owner, ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                onSuccess.invoke()
            } else {
                onError.invoke("User Cancelled Pin or Pattern")
            }
        }
    }

    /**
     * True when a PIN, pattern or password is set, or when a strong biometric is enrolled and
     * ready.
     */
    override fun isAuthAvailable(): Boolean {
        val keyguard = activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        return (keyguard.isDeviceSecure || canUseBiometric())
    }

    @SuppressLint("NewApi")
    override fun authenticate(
        onSuccess: () -> Unit,
        onError: (errorDescription: String) -> Unit,
        onFailure: (failureDescription: String) -> Unit
    ) {
        this.onError = onError
        this.onSuccess = onSuccess
        this.onFailure = onFailure
        // Combining BIOMETRIC_STRONG with DEVICE_CREDENTIAL is supported only from Android 11,
        // which is why the SDK check is here and why the NewApi suppression holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && canUseBiometric()) {
            val biometricPrompt = BiometricPrompt(
                activity,
                ContextCompat.getMainExecutor(activity),
                BiometricCallback(this)
            )

            val promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle("Authentication")
                .setSubtitle("Please provide the required information")
                .setAllowedAuthenticators(BIOMETRIC_STRONG or DEVICE_CREDENTIAL)
                .build()

            biometricPrompt.authenticate(promptInfo)
        } else {
            val keyguard = activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            if (keyguard.isDeviceSecure) {
                val intent = (activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager)
                    .createConfirmDeviceCredentialIntent(
                        "Authentication", "Please provide the required information"
                    )
                launchPinOrPatternPrompt.launch(intent)
            } else {
                onSuccess.invoke()
            }
        }
    }
}
