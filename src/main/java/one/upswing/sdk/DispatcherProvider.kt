/*
 * Abstracts which CoroutineDispatcher callers run on, so a different one can be supplied.
 */
package one.upswing.sdk

import kotlinx.coroutines.CoroutineDispatcher

internal interface DispatcherProvider {
    public fun getDispatcher(): CoroutineDispatcher
}
