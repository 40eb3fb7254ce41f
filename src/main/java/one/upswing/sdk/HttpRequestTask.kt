/*
 * Runs one HTTP request off the main thread through AsyncTask and reports the outcome to an
 * optional ResultCallback. doInBackground chooses GET or POST from the method field and always
 * targets the companion url. Each request opens a connection, configureConnection sets its
 * timeouts and verb, and readResponse turns the status and body into an HttpResult. Exceptions are
 * caught and become HttpResult.Failure instead of propagating. onPostExecute then calls onSuccess
 * with the body or onFailure with the message.
 */
package one.upswing.sdk

import android.os.AsyncTask
import java.io.BufferedWriter
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

internal class HttpRequestTask(
    private val params: Map<String, String>,
    private val callback: ResultCallback?
) : AsyncTask<Void?, Void?, HttpResult?>() {

    /**
     * doInBackground uppercases this value before matching, so the case of the string does not
     * matter.
     */
    private val method: String = "GET"

    companion object {

        // System property upswing.config.url points the fetch elsewhere (the stand-in CDN in tests and the start).
        private val url: String
            get() = System.getProperty("upswing.config.url", "https://cdn.partner-config.example/partnerPreferenceConfig.json")

        /**
         * These constants are compared against the uppercased method, and configureConnection also
         * passes them as the request verb.
         */
        private const val METHOD_POST = "POST"
        private const val METHOD_GET = "GET"
    }
    private fun postRequest(serverUrl: String, postDataParams: Map<String, String>): HttpResult {
        return try {
            val urlObject = URL(serverUrl)
            val conn = urlObject.openConnection() as HttpURLConnection
            configureConnection(conn, METHOD_POST)

            val out = conn.outputStream
            val writer = BufferedWriter(
                OutputStreamWriter(out, "UTF-8")
            )
            // Keys and values are form-encoded and joined with "&". For example, {"a": "b c", "x":
            // "1"} becomes "a=b+c&x=1", and an empty map sends an empty body.
            val postData = postDataParams.entries.joinToString("&") {
                "${URLEncoder.encode(it.key, "UTF-8")}=${URLEncoder.encode(it.value, "UTF-8")}"
            }

            writer.write(postData)
            writer.flush()
            // The body is closed before readResponse, because asking for the response code ends
            // the request and the body must be complete by then.
            writer.close()
            out.close()

            readResponse(conn)
        } catch (e: Exception) {
            HttpResult.Failure(exceptionMessage = "Error during GET request: ${e.localizedMessage}")
        }
    }

    private fun getRequest(urlParam: String): HttpResult {
        return try {
            val urlObject = URL(urlParam)
            val conn = urlObject.openConnection() as HttpURLConnection
            configureConnection(conn, METHOD_GET)
            readResponse(conn)
        } catch (e: Exception) {
            HttpResult.Failure(exceptionMessage = "Error during GET request: ${e.localizedMessage}")
        }
    }

    private fun configureConnection(conn: HttpURLConnection, method: String) {
        // Read and connect each wait 5000 ms; a timeout throws and is returned as Failure by the
        // surrounding catch.
        conn.readTimeout = 5000
        conn.connectTimeout = 5000
        conn.requestMethod = method
        conn.doInput = true
        if (method.equals(METHOD_POST, ignoreCase = true)) {
            // doOutput is set only for POST; without it, postRequest could not obtain the output
            // stream.
            conn.doOutput = true
        }
    }

    /**
     * Any response code counts as Success. The body is read only for 200 and 500 (from the error
     * stream), otherwise response is null.
     */
    private fun readResponse(conn: HttpURLConnection): HttpResult {
        val responseCode = conn.responseCode
        // For example, 200 yields Success(200, body) and 404 yields Success(404, null); onSuccess
        // then receives null.
        val response = if (responseCode in listOf(
                HttpURLConnection.HTTP_OK,
                HttpURLConnection.HTTP_INTERNAL_ERROR
            )
        ) {
            (if (responseCode == HttpURLConnection.HTTP_OK) conn.inputStream else conn.errorStream)
                .bufferedReader().use { it.readText() }
        } else {
            null
        }
        return HttpResult.Success(responseCode, response)
    }

    /**
     * The outer catch covers the IllegalArgumentException for an unknown method; each request
     * helper already catches its own errors.
     */
    override fun doInBackground(vararg params: Void?): HttpResult {
        return try {
            when (method.uppercase()) {
                METHOD_POST -> postRequest(url, this.params)
                METHOD_GET -> getRequest(url)
                else -> throw IllegalArgumentException("Invalid HTTP method: $method")
            }
        } catch (e: Exception) {
            HttpResult.Failure(
                exceptionMessage = e.localizedMessage ?: "Unknown error occurred"
            )
        }
    }

    /**
     * This runs on the main thread; with no callback, or a null result, nothing is reported.
     */
    override fun onPostExecute(result: HttpResult?) {
        when (result) {
            is HttpResult.Success -> {
                // Only the body reaches the callback; the response code is dropped here.
                callback?.onSuccess(result.response)
            }

            is HttpResult.Failure -> {
                callback?.onFailure(result.exceptionMessage)
            }

            null -> {}
        }
    }
}
