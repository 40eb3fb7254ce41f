package ai.meltabex.android.analytics

import ai.meltabex.android.data.local.SharedPrefSource
import android.content.Context

/**
 * The app's event tracker, one per process.
 */
class AnalyticsTracker private constructor(
    private val context: Context,
    private val sharedPrefSource: SharedPrefSource
) : EventTracker {

    companion object {
        @Volatile
        private var instance: AnalyticsTracker? = null

        @JvmStatic
        fun getInstance(context: Context, sharedPrefSource: SharedPrefSource): EventTracker =
            instance ?: synchronized(this) {
                instance ?: AnalyticsTracker(context.applicationContext, sharedPrefSource).also { instance = it }
            }
    }
}
