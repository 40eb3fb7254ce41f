package app.core.main.data.resource

import ai.meltabex.android.data.network.Resource

/** A [Resource.Handler] whose error is told without its message. */
abstract class ResourceCallback<T> : Resource.Handler<T> {
    abstract fun onFailure()
    override fun onError(message: String) = onFailure()
}
