package ai.meltabex.android.data.network

import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.data.ApiException
import ai.meltabex.android.data.addon.ApiError
import ai.meltabex.android.util.ViewUtils
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.Executors

/**
 * The state of one request as the screens see it: loading, its data, or an error message.
 */
class Resource<out T> private constructor(val status: Status, val data: T?, val message: String?) {

    enum class Status { LOADING, SUCCESS, ERROR }

    /** What a screen does with each state; loading is told on (true), and off (false) after the result. */
    interface Handler<in T> {
        fun onLoading(loading: Boolean) {}
        fun onSuccess(data: T)
        fun onError(message: String) {}
    }

    fun handle(handler: Handler<T>) {
        when (status) {
            Status.SUCCESS -> @Suppress("UNCHECKED_CAST") handler.onSuccess(data as T)
            Status.ERROR -> handler.onError(message.orEmpty())
            Status.LOADING -> return handler.onLoading(true)
        }
        handler.onLoading(false)
    }

    /** Runs [block] with the data on success only. */
    fun applyOn(block: (T) -> Unit) {
        @Suppress("UNCHECKED_CAST") if (status == Status.SUCCESS) block(data as T)
    }

    /** What a check that can grant a reward answers besides a Resource: its error, or the reward. */
    class Error(val data: String)
    class Reward(val data: Any)

    /** [onSuccess] with the data; loading and errors pass unseen. */
    fun handle(onSuccess: (@UnsafeVariance T) -> Unit) = handle(object : Handler<Any?> {
        @Suppress("UNCHECKED_CAST") override fun onSuccess(data: Any?) = onSuccess(data as T)
    })

    /** Tells [onLoading] whether the request still runs. */
    fun observe(onLoading: (Boolean) -> Unit) = handle(object : Handler<Any?> {
        override fun onLoading(loading: Boolean) = onLoading(loading)
        override fun onSuccess(data: Any?) {}
    })

    fun onSuccess(block: (T) -> Unit) { if (status == Status.SUCCESS) @Suppress("UNCHECKED_CAST") block(data as T) }

    // The reply code (200 on success, the server's code or 0 on failure, -1 while loading) and two more handler forms.
    var code = 0
        private set

    /** What [handle] tells with three values (a SAM type, so `handle { data -> }` keeps its one-value form). */
    fun interface StateHandler<in T> {
        fun on(loading: Boolean, error: ApiError?, data: T?)
    }

    /** Tells loading, the error ([ApiError.HttpError] with the server's code) and the data. */
    fun handle(block: StateHandler<T>) = block.on(status == Status.LOADING,
        if (status != Status.ERROR) null else if (code > 0) ApiError.HttpError(code, message.orEmpty()) else ApiError.NetworkError(message.orEmpty()), data)

    /** The [Outcome] callbacks set in [block] run; a map it returns picks a handler by [code]. */
    fun handle(owner: BaseFragment, block: Outcome.() -> Any?) {
        val outcome = Outcome(owner, this)
        val key = if (status == Status.LOADING) -1 else if (status == Status.SUCCESS) 200 else code
        ((outcome.block() as? Map<*, *>)?.get(key) as? (Any?) -> Unit)?.invoke(data)
        when (status) {
            Status.SUCCESS -> outcome.success?.invoke(key, data)
            Status.ERROR -> outcome.fail?.invoke(key, message, null, null)
            Status.LOADING -> outcome.loading?.invoke(true, null)
        }
    }

    class Outcome(private val owner: BaseFragment, private val resource: Resource<*>) {
        val message get() = resource.message.orEmpty()
        val dialogs = Dialogs()
        internal var success: ((Int, Any?) -> Unit)? = null
        internal var fail: ((Int, String?, Any?, Any?) -> Unit)? = null
        internal var loading: ((Boolean, Any?) -> Unit)? = null
        fun onSuccess(block: (Int, Any?) -> Unit) { success = block }
        fun onFail(block: (Int, String?, Any?, Any?) -> Unit) { fail = block }
        fun onLoading(block: (Boolean, Any?) -> Unit) { loading = block }
        fun handler(block: () -> Unit): (Any?) -> Unit = { block() }
        /** A handler of the data as [D] (Unit: no data). */
        inline fun <reified D> handler(noinline block: (D) -> Unit): (Any?) -> Unit = { block((it as? D ?: Unit) as D) }

        inner class Dialogs {
            /** The progress dialog shows while the request runs and closes with its result. */
            fun progress() = if (resource.status == Status.LOADING) owner.showDialog("Just a moment...") else owner.closeDialog()
            fun errorDialog(text: String) { owner.closeDialog(); ViewUtils.showAlertDialog(owner, text) {} }
        }
    }

    companion object {
        private val executor = Executors.newCachedThreadPool()

        fun <T> loading(): Resource<T> = Resource(Status.LOADING, null, null)
        fun <T> success(data: T): Resource<T> = Resource(Status.SUCCESS, data, null)
        fun <T> error(message: String?): Resource<T> = Resource(Status.ERROR, null, message ?: "Something went wrong")

        /** Runs [block] off the main thread and posts loading, then its result or its error, to [target]. */
        fun <T> load(target: MutableLiveData<Resource<T>?>, block: () -> T) {
            target.value = loading()
            executor.execute {
                target.postValue(try { success(block()).also { it.code = 200 } } catch (e: Exception) { error<T>(e.message).also { it.code = (e as? ApiException)?.code ?: 0 } })
            }
        }
    }
}
