/*
 * Supplies Dispatchers.Main, the Android main-thread dispatcher, wherever a DispatcherProvider is
 * needed.
 */
package one.upswing.sdk

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal class MainDispatcherProvider : DispatcherProvider {
    override fun getDispatcher(): CoroutineDispatcher {
        return Dispatchers.Main
    }
}
