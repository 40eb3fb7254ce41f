package com.app.core.ui.account

import ai.meltabex.android.account.create.OtpStateObserver
import ai.meltabex.android.account.create.PersonalDetailsLoadingObserver
import ai.meltabex.android.account.create.PersonalDetailsStateObserver
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.util.showError

/** The Aadhaar OTP requests: busy while they run, their errors shown. */
class OtpStateUpdater(private val observer: OtpStateObserver) : Resource.Handler<Any?> {
    override fun onLoading(loading: Boolean) { observer.fragment.busy = loading }
    override fun onSuccess(data: Any?) {}
    override fun onError(message: String) = observer.fragment.showError(message)
}

/** The personal details fetched (or saved): the form shows them; errors are shown. */
class PersonalDetailsStateUpdater(private val observer: PersonalDetailsStateObserver) : Resource.Handler<Any?> {
    override fun onLoading(loading: Boolean) { observer.fragment.busy = loading }
    override fun onSuccess(data: Any?) = observer.binding.refresh()
    override fun onError(message: String) = observer.fragment.showError(message)
}

/** The lookups loaded: the spinners get their choices. */
class PersonalDetailsLoadingUpdater(private val observer: PersonalDetailsLoadingObserver) : Resource.Handler<Any?> {
    override fun onSuccess(data: Any?) = observer.binding.refresh()
    override fun onError(message: String) = observer.fragment.showError(message)
}
