/*
 * Adapts ResultCallback to a suspended Continuation<String>. Both success and failure resume
 * normally with a string, so the caller gets no exception and must tell the outcomes apart by
 * content. Null or empty data resumes with "Empty response", and a null error resumes with "null".
 */
package one.upswing.sdk

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ContinuationCallback(
    private val continuation: Continuation<String>
) : ResultCallback {

    override fun onSuccess(data: String?) {
        try {
            val resultValue: String = if (!data.isNullOrEmpty()) {
                data
            } else {
                "Empty response"
            }
            continuation.resume(resultValue)
        } catch (e: Exception) {
            continuation.resume(e.message ?: "Unknown error")
        }
    }

    override fun onFailure(error: String?) {
        continuation.resume(error.toString())
    }

}
