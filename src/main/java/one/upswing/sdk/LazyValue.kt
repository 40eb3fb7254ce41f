/*
 * Builds its value once from the first caller's argument, using double-checked locking; later
 * arguments are ignored.
 */
package one.upswing.sdk

open class LazyValue<T: Any, in A> (private val initializer: (A) -> T) {
    @Volatile
    private var value: T? = null

    fun getValue(arg: A): T {
        return value ?: synchronized(this) {
            value ?: initializer(arg).also { value = it }
        }
    }
}
