/*
 * Names five error kinds: HTTP, network, caught exception, invalid and server errors.
 */
package one.upswing.sdk

enum class ErrorType {
    HTTPError,
    NetworkError,
    GotException,
    InvalidError,
    ServerError
}
