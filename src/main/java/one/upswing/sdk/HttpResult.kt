/*
 * Outcome of HttpRequestTask: a status code with an optional body, or a failure message with an
 * error type.
 */
package one.upswing.sdk

internal sealed class HttpResult {
    data class Success(val responseCode: Int, val response: String?) : HttpResult()
    data class Failure(
        val errorStatus: ErrorType = ErrorType.GotException,
        val exceptionMessage: String
    ) : HttpResult()
}
