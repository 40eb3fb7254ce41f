/*
 * Suspending source of remote SDK configuration that wraps success or failure in ResultWrapper.
 */
package one.upswing.sdk

import one.upswing.sdk.partnerprefconfig.domain.model.SDKRemoteConfigData

internal interface RemoteConfigFetcher {
    suspend fun fetchRemoteConfig(): ResultWrapper<SDKRemoteConfigData>
}
