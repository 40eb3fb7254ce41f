package ai.meltabex.android.data.network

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

    /** Tells only loading on (true) and off (false). */
    fun handle(onLoading: (Boolean) -> Unit) = handle(object : Handler<Any?> {
        override fun onLoading(loading: Boolean) = onLoading(loading)
        override fun onSuccess(data: Any?) {}
    })

    companion object {
        private val executor = Executors.newCachedThreadPool()

        fun <T> loading(): Resource<T> = Resource(Status.LOADING, null, null)
        fun <T> success(data: T): Resource<T> = Resource(Status.SUCCESS, data, null)
        fun <T> error(message: String?): Resource<T> = Resource(Status.ERROR, null, message ?: "Something went wrong")

        /** Runs [block] off the main thread and posts loading, then its result or its error, to [target]. */
        fun <T> load(target: MutableLiveData<Resource<T>?>, block: () -> T) {
            target.value = loading()
            executor.execute {
                target.postValue(try { success(block()) } catch (e: Exception) { error(e.message) })
            }
        }
    }
}
