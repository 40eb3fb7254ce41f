package app.main.core.onboarding

import ai.meltabex.android.R
import ai.meltabex.android.account.security.SecurityViewModel
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.onboarding.ValidateAppPinFragment
import android.view.View
import android.widget.TextView

/** "Enter your PIN instead" on the fingerprint panel. */
class EnableBiometricClickListener(private val fragment: ValidateAppPinFragment) : View.OnClickListener {
    override fun onClick(v: View?) = fragment.securityViewModel.showPinEntry()
}

/** The server's answer to a PIN: right unlocks, wrong shows the error and clears the entry. */
class PinValidationCallback(private val viewModel: SecurityViewModel, private val fragment: ValidateAppPinFragment) : (Resource<Unit>?) -> Unit {
    override fun invoke(resource: Resource<Unit>?) {
        resource?.handle(object : Resource.Handler<Unit> {
            override fun onLoading(loading: Boolean) = fragment.setLoading(loading)

            override fun onSuccess(data: Unit) = viewModel.onPinValidated()

            override fun onError(message: String) {
                fragment.updatePin("")
                fragment.view?.findViewById<TextView>(R.id.tvErrorMessage)?.text = message
            }
        })
    }
}

/** Hands the unlock's outcome to the host activity (ValidateUserCallback). */
class ValidationResultCallback(private val observer: ValidateAppPinFragment.ValidationObserver) : Resource.Handler<Any?> {
    override fun onSuccess(data: Any?) {
        val callback = observer.fragment.validateUserCallback
        if (data == true) callback.onUserValidateSuccess() else callback.onUserValidateFailed()
    }
}
