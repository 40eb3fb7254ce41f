// Stand-in for the partner-config CDN the Upswing SDK fetches partnerPreferenceConfig.json from
// (HttpRequestTask): serves the files of this folder over HTTP on this machine.
package partnerconfig

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.Executors

object PartnerConfigCdn {
    private val folder = File("stubs/server/partnerconfig")
    private var server: HttpServer? = null

    /**
     * Starts the CDN once on a free local port and, unless `upswing.config.url` is already set,
     * points the SDK at its partnerPreferenceConfig.json. Returns the CDN's base URL.
     */
    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val file = File(folder, exchange.requestURI.path.substringAfterLast('/'))
                val body = if (exchange.requestMethod == "GET" && file.name.endsWith(".json") && file.isFile) file.readBytes() else null
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
                body?.let { exchange.responseBody.write(it) }
                exchange.close()
            }
            executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
            start()
        }.also { server = it }
        val base = "http://127.0.0.1:${running.address.port}/"
        if (System.getProperty("upswing.config.url") == null) System.setProperty("upswing.config.url", base + "partnerPreferenceConfig.json")
        return base
    }
}
