package ai.meltabex.android.upi.ui

import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.util.showToast

/** The UPI id request: the screen is busy while it runs, and its error is shown (a success ends the screen with its message). */
class LoadingObserver(private val fragment: BaseFragment) : Resource.Handler<Any?> {
    override fun onLoading(loading: Boolean) { fragment.busy = loading }

    override fun onSuccess(data: Any?) {}

    override fun onError(message: String) = fragment.showToast(message)
}

/** The home state behind the form: only its error is shown. */
class ErrorObserver(private val fragment: BaseFragment) : Resource.Handler<Any?> {
    override fun onSuccess(data: Any?) {}

    override fun onError(message: String) = fragment.showToast(message)
}
