package ai.meltabex.android.account.security

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.data.local.SharedPrefSource.Companion.KEY_BIOMETRIC_ENABLED
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.data.onboarding.User
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** The security PIN: its first setup, the check that unlocks the app, and changing or resetting it (settings). */
class SecurityViewModel(application: Application) : AndroidViewModel(application) {

    private val app = application as MeltabexNeobankApplication
    private val authRepo = app.repoProvider.authRepo
    private val _pinResult = MutableLiveData<Resource<User>?>()
    private var pinValidationResult = MutableLiveData<Resource<Unit>?>()
    private var validationResult = MutableLiveData<Resource<Boolean>?>()
    private val usePinEntry = MutableLiveData<Boolean?>()

    var pin = ""
    var confirmPin = ""
    var biometricAvailable = false

    val pinResult: LiveData<Resource<User>?> get() = _pinResult

    /** Saves the confirmed PIN on the server; the fingerprint is offered where the device has one. */
    fun completeSetup() {
        app.sharedPrefSource.putBoolean(KEY_BIOMETRIC_ENABLED, biometricAvailable)
        Resource.load(_pinResult) { authRepo.setPin(confirmPin) }
    }

    fun isBiometricEnabled() = app.sharedPrefSource.getBoolean(KEY_BIOMETRIC_ENABLED)

    fun usePinEntry(): LiveData<Boolean?> = usePinEntry

    fun showPinEntry() { usePinEntry.value = true }

    /** The result of the next validatePin: a fresh one per attempt, so an old answer is not seen again. */
    fun pinValidationResult(): LiveData<Resource<Unit>?> = MutableLiveData<Resource<Unit>?>().also { pinValidationResult = it }

    fun validatePin(pin: String) = Resource.load(pinValidationResult) { authRepo.validatePin(pin) }

    /**
     * The outcome of this unlock: true when the PIN was right, false when the user gave up on it.
     * A fresh one per unlock screen, so the next unlock does not see this one's outcome.
     */
    fun validationResult(): LiveData<Resource<Boolean>?> = MutableLiveData<Resource<Boolean>?>().also { validationResult = it }

    fun onPinValidated() { validationResult.value = Resource.success(true) }

    fun forgotPin() { validationResult.value = Resource.success(false) }
    fun setFingerprintEnabled(enabled: Boolean) = app.sharedPrefSource.putBoolean(KEY_BIOMETRIC_ENABLED, enabled)

    // Changing the PIN: the current PIN the server accepted, or the forgot-PIN OTP's reset token, allows the new one.
    private var currentPin = ""
    private var resetToken = ""
    private var mobileNumber = ""
    private var enteredOtp = ""
    private var newPin = ""
    private var confirmPinInput = ""
    private var confirmedPin = ""
    private var verifyPinResult = MutableLiveData<Resource<Unit>?>()
    private var forgotPinResult = MutableLiveData<Resource<String>?>()
    private var verifyOtpResult = MutableLiveData<Resource<String>?>()
    private var pinChangeResult = MutableLiveData<Resource<Unit>?>()

    fun currentPin() = currentPin

    /** Checks [pin] with the server; kept as the current PIN once accepted. */
    fun enterPin(pin: String) = Resource.load(MutableLiveData<Resource<Unit>?>().also { verifyPinResult = it }) {
        authRepo.validatePin(pin)
        currentPin = pin
    }

    /** The result of the last enterPin. */
    fun verifyPinResult(): LiveData<Resource<Unit>?> = verifyPinResult

    /** The result of the next requestOtp: a fresh one per screen, so an old answer is not seen again. */
    fun forgotPinResult(): LiveData<Resource<String>?> = MutableLiveData<Resource<String>?>().also { forgotPinResult = it }

    fun requestOtp() = Resource.load(forgotPinResult) { authRepo.requestPinResetOtp().also { mobileNumber = it } }

    fun mobileNumber() = mobileNumber

    fun enteredOtp() = enteredOtp

    fun updateEnteredOtp(otp: String) { enteredOtp = otp }

    /** The result of the next verifyOtp: a fresh one per screen. */
    fun verifyOtpResult(): LiveData<Resource<String>?> = MutableLiveData<Resource<String>?>().also { verifyOtpResult = it }

    fun verifyOtp() {
        val otp = enteredOtp
        Resource.load(verifyOtpResult) { authRepo.verifyPinResetOtp(otp).also { resetToken = it } }
    }

    fun newPin() = newPin

    fun setNewPin(pin: String) { newPin = pin }

    fun confirmPinInput() = confirmPinInput

    fun setConfirmPinInput(pin: String) { confirmPinInput = pin }

    fun setConfirmedPin(pin: String) { confirmedPin = pin }

    /** Saves the confirmed PIN on the server; once saved, the flow's values are cleared. */
    fun submitNewPin() {
        val current = currentPin
        val token = resetToken
        val pin = confirmedPin
        Resource.load(MutableLiveData<Resource<Unit>?>().also { pinChangeResult = it }) {
            authRepo.changePin(current, token, pin)
            currentPin = ""; resetToken = ""; newPin = ""; confirmPinInput = ""; confirmedPin = ""
        }
    }

    /** The result of the last submitNewPin. */
    fun pinChangeResult(): LiveData<Resource<Unit>?> = pinChangeResult
}
