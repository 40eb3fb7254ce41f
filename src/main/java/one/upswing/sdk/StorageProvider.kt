package one.upswing.sdk

import android.content.Context

/**
 * Holds a [CrashReporter] chosen by a [DeviceConfig] flag.
 * Call [get] on the companion to obtain the StorageProvider.
 */
public class StorageProvider(context: Context) {

    /**
     * Chosen once per instance from the reporting flag: SentryReporter when it is enabled,
     * otherwise FallbackStorage.
     */
    public val store: CrashReporter = run {
        val deviceConfig: DeviceConfig = DeviceConfig(context)

        if (deviceConfig
                .reportingFlag()
                .isEnabled()
        ) {
            // Application context, so the reporter never keeps a caller's Activity alive.
            SentryReporter(context.applicationContext)
        } else {
            FallbackStorage()
        }
    }

    public companion object CONTEXT_IS_NOT_STORED_STATICALLY_NEEDED :
        LazyValue<StorageProvider, Context>(
            { context ->
                StorageProvider(context)
            }
        )
}
