package app.shared.core.base

import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.util.showError
import androidx.fragment.app.Fragment

/** A saved plan's result: [success] goes on to the payment; an error shows on [fragment]. */
abstract class BasePaymentListener<T>(private val fragment: Fragment) : Resource.Handler<T> {
    abstract fun success(item: T): Boolean

    override fun onSuccess(data: T) { success(data) }

    override fun onError(message: String) = fragment.showError(message)
}
