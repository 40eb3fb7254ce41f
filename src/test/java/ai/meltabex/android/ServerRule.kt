package ai.meltabex.android

import ai.meltabex.android.data.ServiceProvider
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import meltabex.server.StubServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Runs the stand-in server for a test and points the app at it (meltabex.api.url). Also drops the
 * AndroidViewModel factory that a JVM-wide static keeps with an earlier test's Application.
 */
class ServerRule : ExternalResource() {

    lateinit var server: StubServer

    override fun before() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        server = StubServer()
        System.setProperty(ServiceProvider.BASE_URL_PROPERTY, "http://127.0.0.1:${server.start(0)}/")
    }

    override fun after() {
        server.stop()
        System.clearProperty(ServiceProvider.BASE_URL_PROPERTY)
    }
}

/** Runs the main looper until [condition] holds (requests answer on other threads); fails after 15 s. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        if (condition()) return
        check(System.currentTimeMillis() < end) { "Timed out" }
        Thread.sleep(10)
    }
}
