/*
 * Gets HttpRequestTask outcomes: the body, possibly null, on success or a message on failure.
 */
package one.upswing.sdk

interface ResultCallback {
    fun onSuccess(data: String?)
    fun onFailure(error: String?)
}
