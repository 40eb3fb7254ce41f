/*
 * Forwards BiometricPrompt results to the util's callbacks, which are read when each result
 * arrives. Every error code collapses into one cancel message, while a failed attempt is reported
 * on each try because the prompt stays open.
 */
package one.upswing.sdk.util

import androidx.biometric.BiometricPrompt

internal class BiometricCallback(private val util: BiometricAuthUtil) : BiometricPrompt.AuthenticationCallback() {
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        super.onAuthenticationError(errorCode, errString)
        util.onError.invoke("User Cancelled Biometric")
    }

    override fun onAuthenticationFailed() {
        super.onAuthenticationFailed()
        util.onFailure.invoke("User entered wrong biometric")
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        super.onAuthenticationSucceeded(result)
        util.onSuccess.invoke()
    }
}
