package ai.meltabex.android

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import com.google.gson.Gson
import keystore.AndroidKeyStoreProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import partnerconfig.PartnerConfigCdn

/**
 * The README example: does the JS host's part for one call. Runs under Robolectric like Start:
 * `mvn -B -q test -Dtest=Example -Dexample.module=VersionInfo -Dexample.method=getAppVersion`
 * (-Dexample.args is a JSON array of the arguments before the promise). Prints how the promise
 * settled and the events emitted to JS. When the call opens a screen (UpswingSdkModule), it is
 * launched and shown; -Dexample.bridge=<method> [-Dexample.bridgeArgs=<JSON array>] then plays
 * the page's part: calls that AndroidBridge method and prints what it returns and publishes.
 * Not a test: surefire runs it only when named with -Dtest=Example.
 */
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun example() {
        AndroidKeyStoreProvider.install()
        PartnerConfigCdn.start()
        val host = JsHost()
        println("== modules: ${host.modules.keys}")
        val module = System.getProperty("example.module") ?: "VersionInfo"
        val method = System.getProperty("example.method") ?: "getAppVersion"
        val args = jsonArray(System.getProperty("example.args"))
        val result = host.call(module, method, args)
        println("== $module.$method$args -> promise $result")
        val started = shadowOf(host.activity).nextStartedActivity
        if (started != null) {
            @Suppress("UNCHECKED_CAST")
            val screen = Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<out Activity>, started).setup().get()
            repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) } // the config fetch runs on a background thread
            val webView = findWebView(screen.window.decorView)
            println("== ${screen.javaClass.name}")
            webView?.let { println("page loaded: ${shadowOf(it).lastLoadedUrl}") }
            Start.visibleTexts(screen.window.decorView).forEach { println(it) }
            val bridgeMethod = System.getProperty("example.bridge")
            if (webView != null && !bridgeMethod.isNullOrBlank()) {
                val bridge = shadowOf(webView).getJavascriptInterface("AndroidBridge")
                val bridgeArgs = jsonArray(System.getProperty("example.bridgeArgs"))
                val m = bridge.javaClass.methods.first { it.name == bridgeMethod && it.parameterCount == bridgeArgs.size }
                val returned = m.invoke(bridge, *bridgeArgs.mapIndexed { i, a -> if (a is Double && m.parameterTypes[i] == Int::class.java) a.toInt() else a }.toTypedArray())
                shadowOf(Looper.getMainLooper()).idle()
                println("== AndroidBridge.$bridgeMethod$bridgeArgs -> $returned")
                println("page received: ${shadowOf(webView).lastEvaluatedJavascript}")
            }
        }
        host.events.forEach { (name, payload) -> println("event to JS: $name $payload") }
    }

    private fun jsonArray(text: String?): List<Any?> =
        if (text.isNullOrBlank()) emptyList() else Gson().fromJson(text, List::class.java).toList()

    private fun findWebView(view: android.view.View): WebView? = when (view) {
        is WebView -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }
}
