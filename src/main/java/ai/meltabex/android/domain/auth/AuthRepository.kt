package ai.meltabex.android.domain.auth

import ai.meltabex.android.data.ServiceProvider
import ai.meltabex.android.data.local.SharedPrefSource
import ai.meltabex.android.data.local.SharedPrefSource.Companion.KEY_DEVICE_ID
import ai.meltabex.android.data.local.SharedPrefSource.Companion.KEY_EMAIL_VERIFIED
import ai.meltabex.android.data.local.SharedPrefSource.Companion.KEY_PHONE_NUMBER
import ai.meltabex.android.data.local.SharedPrefSource.Companion.KEY_TOKEN
import ai.meltabex.android.data.local.SharedPrefSource.Companion.KEY_USER_ID
import ai.meltabex.android.data.onboarding.DeviceRequest
import ai.meltabex.android.data.onboarding.DeviceResponse
import ai.meltabex.android.data.onboarding.LoginResponse
import ai.meltabex.android.data.onboarding.OtpRequest
import ai.meltabex.android.data.onboarding.PinRequest
import ai.meltabex.android.data.onboarding.User
import ai.meltabex.android.data.onboarding.v2.EventRequest
import com.google.gson.JsonObject

/**
 * The customer's sign-in state: device, OTP login, profile, events and the security PIN.
 * The network calls block: run them off the main thread.
 */
class AuthRepository(private val serviceProvider: ServiceProvider) {

    private val session get() = serviceProvider.dataSources.source

    /** Read from the session store, so it answers at once on the main thread. */
    fun getCustomerEmailStatus() =
        CustomerEmailStatus(serviceProvider.dataSources.source.getBoolean(SharedPrefSource.KEY_EMAIL_VERIFIED))

    fun isLoggedIn() = session.getString(KEY_TOKEN).isNotEmpty()

    /** The number an OTP was asked for, then the signed-in user's number (kept whenever the user is read). */
    fun phoneNumber() = session.getString(KEY_PHONE_NUMBER)

    fun deviceId() = session.getString(KEY_DEVICE_ID)

    fun registerDevice(advertisingId: String, appVersion: Int): DeviceResponse =
        serviceProvider.call<DeviceResponse>("POST", "devices", DeviceRequest(advertisingId, appVersion), DeviceResponse::class.java)
            .also { session.putString(KEY_DEVICE_ID, it.deviceId) }

    fun requestOtp(phoneNumber: String) {
        serviceProvider.call<JsonObject>("POST", "auth/otp", OtpRequest(phoneNumber), JsonObject::class.java)
        session.putString(KEY_PHONE_NUMBER, phoneNumber)
    }

    fun verifyOtp(phoneNumber: String, otp: String): User {
        val login = serviceProvider.call<LoginResponse>("POST", "auth/otp/verify", OtpRequest(phoneNumber, otp), LoginResponse::class.java)
        session.putString(KEY_TOKEN, login.token)
        return keep(login.user)
    }

    fun getUser(): User = keep(serviceProvider.call("GET", "user", null, User::class.java))

    fun setPin(pin: String): User = keep(serviceProvider.call("POST", "user/pin", PinRequest(pin), User::class.java))

    /** Throws ApiException when the server rejects the PIN. */
    fun validatePin(pin: String) {
        serviceProvider.call<JsonObject>("POST", "user/pin/validate", PinRequest(pin), JsonObject::class.java)
    }

    /** Sends the signed-in user an OTP to reset the PIN; returns the number it went to. */
    fun requestPinResetOtp(): String =
        serviceProvider.call<JsonObject>("POST", "user/pin/forgot", null, JsonObject::class.java).get("phoneNumber").asString

    /** Returns the reset token that allows a new PIN without the current one. */
    fun verifyPinResetOtp(otp: String): String =
        serviceProvider.call<JsonObject>("POST", "user/pin/forgot/verify", mapOf("otp" to otp), JsonObject::class.java).get("resetToken").asString

    /** Replaces the PIN; allowed by the current PIN or by a reset token. */
    fun changePin(currentPin: String, resetToken: String, newPin: String) {
        serviceProvider.call<JsonObject>("POST", "user/pin/change",
            mapOf("currentPin" to currentPin, "resetToken" to resetToken, "newPin" to newPin), JsonObject::class.java)
    }

    fun sendEvent(event: EventRequest) {
        serviceProvider.call<JsonObject>("POST", "events", event, JsonObject::class.java)
    }

    private fun keep(user: User): User {
        session.putString(KEY_USER_ID, user.id)
        session.putString(KEY_PHONE_NUMBER, user.phoneNumber)
        session.putBoolean(KEY_EMAIL_VERIFIED, user.emailVerified)
        return user
    }
}
