package one.upswing.sdk

import com.google.gson.GsonBuilder
import one.upswing.sdk.partnerprefconfig.domain.model.SDKRemoteConfigData
import one.upswing.sdk.partnerprefconfig.util.PartnerPrefConfigDeserializer
import kotlin.coroutines.suspendCoroutine

/**
 * Fetches the partner preference config and converts every thrown exception into a
 * ResultWrapper.Failure holding its message.
 */
class PartnerPrefConfigFetcher: RemoteConfigFetcher {

    override suspend fun fetchRemoteConfig(): ResultWrapper<SDKRemoteConfigData> {
        try {
            // Perform the HTTP request and get the response as a string
            val responseOutput = try {
                val url = "https://config.example/partnerPreferenceConfig.json"
                val method = "GET"
                val headers = emptyMap<String, String>()
                // Suspends until NetworkResponseCallback resumes the continuation with the
                // response body.
                suspendCoroutine<String> { continuation ->
                    HttpRequestTask(headers, ContinuationCallback(continuation)).execute()
                }
            } catch (e: Exception) {
                // A request failure returns early as a Failure holding its message, or
                // "Unknown error".
                return ResultWrapper.Failure(e.message ?: "Unknown error")
            }

            // Parse JSON response into a GSON Object
            val gson = GsonBuilder()
                .registerTypeAdapter(
                    SDKRemoteConfigData::class.java,
                    PartnerPrefConfigDeserializer()
                )
                .create()
            // Exceptions from Gson or PartnerPrefConfigDeserializer reach the outer catch and
            // become a Failure.
            val remoteConfigData = gson.fromJson(responseOutput, SDKRemoteConfigData::class.java)

            // Return the remote configuration data
            return ResultWrapper.Success(remoteConfigData)
        } catch (e: Exception) {
            e.message
            return ResultWrapper.Failure(e.message.toString())
        }
    }
}
