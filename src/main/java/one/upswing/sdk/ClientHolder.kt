package one.upswing.sdk

import kotlin.Lazy

/**
 * Holds one process-wide PartnerPrefConfigFetcher, built on the first read of clientLazy.value.
 * The default synchronized lazy means concurrent first reads still create only one instance.
 */
internal object ClientHolder {
    private object DefaultClientFactory : () -> PartnerPrefConfigFetcher {
        override fun invoke(): PartnerPrefConfigFetcher = PartnerPrefConfigFetcher()
    }

    /**
     * Lazily created [PartnerPrefConfigFetcher] instance.
     */
    public val clientLazy: Lazy<PartnerPrefConfigFetcher> =
        lazy(DefaultClientFactory)
}
