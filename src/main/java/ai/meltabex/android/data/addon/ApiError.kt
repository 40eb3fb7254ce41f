package ai.meltabex.android.data.addon

/** Why a request failed: the server's reply code, or no reply (code 0). */
sealed class ApiError(override val message: String) : Exception(message) {
    class HttpError(val code: Int, message: String) : ApiError(message)
    class NetworkError(message: String) : ApiError(message)
}
