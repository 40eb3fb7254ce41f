package ai.meltabex.android.account.security

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.data.local.SharedPrefSource.Companion.KEY_BIOMETRIC_ENABLED
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.data.onboarding.User
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** The security PIN: its first setup and the check that unlocks the app. */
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
}
