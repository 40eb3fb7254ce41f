/*
 * Request and reply bodies of device registration, OTP sign-in and the PIN; @Keep stops code
 * shrinking from removing or renaming them.
 */
package ai.meltabex.android.data.onboarding

import androidx.annotation.Keep

@Keep
data class DeviceRequest(val advertisingId: String, val appVersion: Int)

@Keep
data class DeviceResponse(val deviceId: String, val forceUpdate: Boolean)

/**
 * otp stays null when a code is asked for and is set when it is verified.
 */
@Keep
data class OtpRequest(val phoneNumber: String, val otp: String? = null)

@Keep
data class User(
    val id: String,
    val phoneNumber: String,
    val fullName: String?,
    val email: String?,
    val emailVerified: Boolean,
    val pinSet: Boolean
)

@Keep
data class LoginResponse(val token: String, val user: User)

@Keep
data class PinRequest(val pin: String)
