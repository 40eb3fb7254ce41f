package app.common.core.onboarding

import ai.meltabex.android.R
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.data.onboarding.User
import ai.meltabex.android.onboarding.OTPFragment
import ai.meltabex.android.onboarding.OnBoardingViewModel
import ai.meltabex.android.onboarding.PhoneNumberFragment
import android.widget.TextView
import androidx.core.view.isVisible

/** The OTP this screen asked for was sent: on to the OTP screen; a failure shows under the number. */
class PhoneResultHandler(val viewModel: OnBoardingViewModel, val fragment: PhoneNumberFragment) : Resource.Handler<Unit> {
    override fun onLoading(loading: Boolean) {
        fragment.busy = loading
        fragment.view?.findViewById<android.view.View>(R.id.progressBar)?.isVisible = loading
    }

    override fun onSuccess(data: Unit) {
        if (fragment.isBusy() && fragment.navController().currentDestination?.id == R.id.destPhoneNumberFragment)
            fragment.navController().navigate(R.id.action_to_destOTPFragment)
    }

    override fun onError(message: String) {
        fragment.view?.findViewById<TextView>(R.id.tvErrorMessage)?.text = message
    }
}

/** The code was checked: logged in, the user goes on; a wrong code shows its error. */
class OtpResultHandler(val viewModel: OnBoardingViewModel, val fragment: OTPFragment) : Resource.Handler<User> {
    override fun onLoading(loading: Boolean) {
        fragment.busy = loading
        if (loading) fragment.view?.findViewById<TextView>(R.id.tvErrorMessage)?.text = ""
    }

    override fun onSuccess(data: User) = fragment.navigateNext()

    override fun onError(message: String) {
        fragment.view?.findViewById<TextView>(R.id.tvErrorMessage)?.text = message
    }
}
