package unnamed

import androidx.biometric.BiometricPrompt
import com.facebook.react.bridge.Promise

/**
 * Settles a JS promise with the biometric prompt's outcome: resolved true on success, rejected
 * with the prompt's error text when it ends without one. A single failed try leaves the prompt open.
 */
class SimpleAuthCallback(private val promise: Promise) : BiometricPrompt.AuthenticationCallback() {
    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        promise.resolve(true)
    }

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        promise.reject(Exception(errString.toString()))
    }
}
