/*
 * Picks a Repository once per holder, on the first getStorage call. It uses PreferenceStorage when
 * DeviceConfig's storageFlag is enabled and NoOpStorage otherwise; later flag changes do not alter
 * that choice.
 */
package one.upswing.sdk

import android.content.Context

import kotlin.Lazy

public class StorageHolder(private val appContext: Context) {

    private val storageLazy: Lazy<Repository> =
        lazy {
            val deviceConfig: DeviceConfig = DeviceConfig(appContext)

            if (deviceConfig.storageFlag.isEnabled()) {
                PreferenceStorage(appContext.applicationContext)
            } else {
                NoOpStorage()
            }
        }

    public fun getStorage(): Repository = storageLazy.value

    public companion object : LazyValue<StorageHolder, Context>(::StorageHolder)
}
