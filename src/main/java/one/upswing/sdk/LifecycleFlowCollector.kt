/*
 * Watches a UI state flow while the owner's lifecycle is at least minState; each ReadyState hands
 * the activity's current intent to its handleIntent.
 */
package one.upswing.sdk

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import one.upswing.sdk.ui.UpswingActivity

class LifecycleFlowCollector(
    private val owner: LifecycleOwner,
    private val minState: Lifecycle.State,
    private val flow: Flow<UiState<*>>,
    private val activity: UpswingActivity
) {
    suspend fun collect() {
        // This cancels collection when the lifecycle drops below minState and starts it again on
        // return, so a ReadyState seen again then calls handleIntent again.
        owner.repeatOnLifecycle(minState) {
            flow.collect { state ->
                when (state) {
                    is UiState.ReadyState -> launchUpswingFlow()
                    else -> {}
                }
            }
        }
    }

    private fun launchUpswingFlow() {
        activity.handleIntent(activity.intent)
    }
}
