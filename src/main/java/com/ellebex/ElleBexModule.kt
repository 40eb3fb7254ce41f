/*
 * Exposes a device biometric check and a strong-biometric prompt to JavaScript under the name
 * ElleBex. Both bridge methods start from getAuthenticationState, which maps BiometricManager's
 * status code to a map holding a canAuthenticate flag and a reason string. authenticate rejects
 * early with that reason. Otherwise it moves to the UI thread to build the prompt settings and a
 * BiometricPrompt tied to the current FragmentActivity. Once the prompt is shown, settling the
 * promise is left to the SimpleAuthCallback it was given, and exceptions on either thread reject
 * it.
 */
package com.ellebex

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE
import androidx.biometric.BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
import androidx.biometric.BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
import androidx.biometric.BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED
import androidx.biometric.BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED
import androidx.biometric.BiometricManager.BIOMETRIC_STATUS_UNKNOWN
import androidx.biometric.BiometricManager.BIOMETRIC_SUCCESS
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.bridge.WritableMap

import unnamed.SimpleAuthCallback

class ElleBexModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    private val biometricManager = BiometricManager.from(reactContext)

    override fun getName(): String {
        return NAME
    }

    /**
     * Both keys are always present. canAuthenticate is true only for BIOMETRIC_SUCCESS, where
     * reason is null. Every other status gives false with a readable reason, and codes not listed
     * reach the else branch's generic Error.
     */
    private fun getAuthenticationState(): WritableMap {
        // Create a map to hold the result
        val result = Arguments.createMap()

        // Set the default values to be returned
        result.putBoolean("canAuthenticate", false)
        result.putString("reason", "Error")

        // Check if the user can authenticate
        when (val canAuthenticate = biometricManager.canAuthenticate(BIOMETRIC_STRONG)) {
            BIOMETRIC_SUCCESS -> {
                result.putBoolean("canAuthenticate", true)
                // Adding a null reason to indicate success
                result.putString("reason", null)
            }
            BIOMETRIC_ERROR_NO_HARDWARE -> {
                result.putBoolean("canAuthenticate", false)
                result.putString("reason", "There is no suitable hardware")
            }
            BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                result.putBoolean("canAuthenticate", false)
                result.putString("reason", "The hardware is unavailable. Try again later")
            }
            BIOMETRIC_ERROR_NONE_ENROLLED -> {
                result.putBoolean("canAuthenticate", false)
                result.putString("reason", "No biometric or device credential is enrolled")
            }
            BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED -> {
                result.putBoolean("canAuthenticate", false)
                result.putString("reason", "A security vulnerability has been discovered with one or more hardware sensors")
            }
            BIOMETRIC_ERROR_UNSUPPORTED -> {
                result.putBoolean("canAuthenticate", false)
                result.putString("reason", "The specified options are incompatible with the current Android version")
            }
            BIOMETRIC_STATUS_UNKNOWN -> {
                result.putBoolean("canAuthenticate", false)
                result.putString("reason", "Unable to determine whether the user can authenticate")
            }
            else -> {
                result.putBoolean("canAuthenticate", false)
                result.putString("reason", "Error")
            }
        }

        return result
    }

    /**
     * Resolves with the map even when biometrics are unusable and rejects only if building it
     * throws, so JavaScript must read canAuthenticate rather than rely on rejection.
     */
    @ReactMethod
    fun canAuthenticate(promise: Promise) {
        try {
            val result = getAuthenticationState()
            promise.resolve(result)
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    /**
     * Only BIOMETRIC_STRONG is allowed, so androidx requires the negative button text and build()
     * throws if it is empty; the caller's UI-thread catch turns that into a rejection. Null
     * optional arguments leave the library defaults in place, e.g. a null confirmationRequired is
     * not forced to false.
     */
    private fun getBiometricPromptInfo(
        title: String,
        subTitle: String?,
        description: String?,
        negativeButtonText: String,
        confirmationRequired: Boolean?
    ): BiometricPrompt.PromptInfo {
        // Build the PromptInfo object
        var biometricPromptInfoBuilder =
            BiometricPrompt.PromptInfo.Builder().setTitle(title).setAllowedAuthenticators(
                BIOMETRIC_STRONG
            ).setNegativeButtonText(negativeButtonText)

        // Setting up options if they are not null
        if (subTitle != null) {
            biometricPromptInfoBuilder.setSubtitle(subTitle)
        }
        if (description != null) {
            biometricPromptInfoBuilder.setDescription(description)
        }
        if (confirmationRequired != null) {
            biometricPromptInfoBuilder.setConfirmationRequired(confirmationRequired)
        }

        return biometricPromptInfoBuilder.build()
    }

    /**
     * Called only from the UI-thread block in authenticate. The cast throws when there is no
     * activity or it is not a FragmentActivity, and results arrive on the main executor at a
     * SimpleAuthCallback holding the same promise.
     */
    private fun getBiometricPrompt(promise: Promise): BiometricPrompt? {
        val fragmentActivity = currentActivity as FragmentActivity
        val executor = ContextCompat.getMainExecutor(reactApplicationContext)
        return BiometricPrompt(
            fragmentActivity, executor, SimpleAuthCallback(promise)
        )
    }

    @ReactMethod
    fun authenticate(
        title: String,
        subTitle: String?,
        description: String?,
        negativeButtonText: String,
        confirmationRequired: Boolean?,
        promise: Promise
    ) {
        try {
            val authenticationState = getAuthenticationState()
            println(authenticationState)
            // Example: with no enrolled biometrics the promise rejects with the message No
            // biometric or device credential is enrolled, and no prompt is built.
            if (!authenticationState.getBoolean("canAuthenticate")) {
                promise.reject(Exception(authenticationState.getString("reason")))
                return
            }
            // This cast runs on the calling thread, so a missing or non-fragment activity is
            // rejected by the outer catch before any UI work is queued.
            val fragmentActivity = currentActivity as FragmentActivity
            println(fragmentActivity)
            // The prompt is created and shown on the UI thread. Exceptions thrown there happen
            // after the outer try has returned, so this block needs its own catch.
            UiThreadUtil.runOnUiThread {
                try {
                    val biometricPromptInfo = this.getBiometricPromptInfo(
                        title,
                        subTitle,
                        description,
                        negativeButtonText,
                        confirmationRequired
                    )
                    this.getBiometricPrompt(promise)?.authenticate(biometricPromptInfo)
                } catch (e: Exception) {
                    promise.reject(e)
                }
            }
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    companion object {
        const val NAME = "ElleBex"
    }

}
