package app.shared.core.callbacks

import ai.meltabex.android.R
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.settings.EnterPinFragment2
import ai.meltabex.android.settings.OtpResultObserver
import ai.meltabex.android.settings.PinStatusObserver
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

/** A request of the PIN screens: on success [next] runs; an error shows in tvErrorMessage. */
open class PinStepHandler(private val fragment: Fragment, private val next: () -> Unit) : Resource.Handler<Any?> {
    override fun onSuccess(data: Any?) = next()

    override fun onError(message: String) {
        fragment.view?.findViewById<TextView>(R.id.tvErrorMessage)?.text = message
    }
}

/** The current PIN was accepted: on to the new PIN. A refused PIN is cleared for another try. */
class VerifyPinResultObserver(private val fragment: EnterPinFragment2) : (Resource<*>?) -> Unit {
    override fun invoke(resource: Resource<*>?) {
        resource?.handle(object : PinStepHandler(fragment, { NavHostFragment.findNavController(fragment).navigate(R.id.action_to_enterNewPinFragment) }) {
            override fun onError(message: String) {
                fragment.updatePinDisplay("")
                super.onError(message)
            }
        })
    }
}

/** The forgot-PIN OTP was sent: on to the OTP screen. */
class ForgotPinResultHandler(observer: PinStatusObserver) :
    PinStepHandler(observer.fragment, { NavHostFragment.findNavController(observer.fragment).navigate(R.id.action_to_forgotPinOTPFragment) })

/** The OTP was right: on to the new PIN. */
class OtpResultHandler(observer: OtpResultObserver) :
    PinStepHandler(observer.fragment, { NavHostFragment.findNavController(observer.fragment).navigate(R.id.action_forgotPin_to_enterNewPinFragment) })
