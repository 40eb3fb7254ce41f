package app.core.main.ui.account

import ai.meltabex.android.R
import ai.meltabex.android.account.create.AddressDetailsFragment
import ai.meltabex.android.account.create.BasicDetailsFragment
import ai.meltabex.android.data.account.create.BasicDetails
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.util.showError
import android.widget.EditText

/** The address save: the screen is busy while it runs; a refusal is shown. */
class AddressDetailsResultHandler(private val observer: AddressDetailsFragment.AddressStateObserver) : Resource.Handler<Any?> {
    override fun onLoading(loading: Boolean) = observer.fragment.showLoading(loading)
    override fun onSuccess(data: Any?) {}
    override fun onError(message: String) = observer.fragment.showError(message)
}

/** The basic details save: the Next button shows the request running; a refusal is shown. */
class BasicDetailsResultHandler(private val observer: BasicDetailsFragment.BasicDetailsObserver) : Resource.Handler<Any?> {
    override fun onLoading(loading: Boolean) {
        observer.fragment.busy = loading
        observer.fragment.setNextButtonLoading(loading)
    }
    override fun onSuccess(data: Any?) {}
    override fun onError(message: String) = observer.fragment.showError(message)
}

/** The user's profile loaded: the name and email fields still empty are filled from it. */
class BasicDetailsStateHandler(private val observer: BasicDetailsFragment.BasicDetailsStateObserver) : Resource.Handler<Any?> {
    override fun onSuccess(data: Any?) {
        data as BasicDetails
        val view = observer.fragment.view ?: return
        listOf(R.id.etFullName to data.fullName, R.id.etEmail to data.email).forEach { (id, value) ->
            view.findViewById<EditText>(id).takeIf { it.text.isEmpty() }?.setText(value)
        }
    }
}
