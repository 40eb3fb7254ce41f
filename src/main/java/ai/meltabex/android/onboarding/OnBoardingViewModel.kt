/*
 * Holds onboarding state across the splash and phone screens. Device registration, the user
 * refresh, the OTP request and the OTP check each write a Resource into their own LiveData through
 * Resource.load, and the matching getter exposes it. The phone number starts from authRepo and is
 * what requestOtp and submitOtp send. otp must be set before submitOtp is called.
 */
package ai.meltabex.android.onboarding

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.data.local.SharedPrefSource
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.data.onboarding.DeviceResponse
import ai.meltabex.android.data.onboarding.User
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** The onboarding session: device registration, the phone number and its OTP login. */
class OnBoardingViewModel(application: Application) : AndroidViewModel(application) {

    private val app = application as MeltabexNeobankApplication
    private val authRepo = app.repoProvider.authRepo
    private val initDeviceResult = MutableLiveData<Resource<DeviceResponse>?>()
    private val userResult = MutableLiveData<Resource<User>?>()
    private val phoneResult = MutableLiveData<Resource<Unit>?>()
    private val otpResult = MutableLiveData<Resource<User>?>()
    /**
     * hasPendingOnboarding reports an OTP still awaited when this number is non-empty at start and
     * onboarding has not been resumed.
     */
    private var phoneNumber = authRepo.phoneNumber()
    private var onboardingResumed = false

    var sessionReady = false
        private set
    var otp = ""

    fun setSessionReady(ready: Boolean) { sessionReady = ready }

    fun advertisingId() = app.sharedPrefSource.getString(SharedPrefSource.KEY_ADVERTISING_ID)

    fun setAdvertisingId(id: String) = app.sharedPrefSource.putString(SharedPrefSource.KEY_ADVERTISING_ID, id)

    fun initDeviceResult(): LiveData<Resource<DeviceResponse>?> = initDeviceResult

    fun initDevice() {
        // The installed app's version code is sent with the advertising id when the device
        // registers.
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionCode
        Resource.load(initDeviceResult) { authRepo.registerDevice(advertisingId(), version) }
    }

    fun isLoggedIn() = authRepo.isLoggedIn()

    fun userResult(): LiveData<Resource<User>?> = userResult

    fun refreshUser() = Resource.load(userResult) { authRepo.getUser() }

    /** An OTP was asked for and not yet entered. */
    fun hasPendingOnboarding() = !onboardingResumed && phoneNumber.isNotEmpty()

    fun setOnboardingResumed(resumed: Boolean) { onboardingResumed = resumed }

    fun phoneNumber() = phoneNumber

    /**
     * Trimmed so stray spaces from the input are not sent with the OTP request or the OTP check.
     */
    fun setPhoneNumber(number: String) { phoneNumber = number.trim() }

    fun phoneResult(): LiveData<Resource<Unit>?> = phoneResult

    fun requestOtp() = Resource.load(phoneResult) { authRepo.requestOtp(phoneNumber) }

    /**
     * A resend is the same request, and its result goes into the same LiveData as the first.
     */
    fun resendOtp() = requestOtp()

    fun otpResult(): LiveData<Resource<User>?> = otpResult

    fun submitOtp() = Resource.load(otpResult) { authRepo.verifyOtp(phoneNumber, otp) }
}
