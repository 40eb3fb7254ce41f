package ai.meltabex.android

import ai.meltabex.android.data.ServiceProvider
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import meltabex.server.StubServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Runs the stand-in server for a test and points the app at it (meltabex.api.url). */
class ServerRule : ExternalResource() {

    lateinit var server: StubServer

    override fun before() {
        // The view models' factory is a static that keeps the first test's Application.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        server = StubServer()
        System.setProperty(ServiceProvider.BASE_URL_PROPERTY, "http://127.0.0.1:${server.start(0)}/")
    }

    override fun after() {
        server.stop()
        System.clearProperty(ServiceProvider.BASE_URL_PROPERTY)
    }
}

/** Runs the main looper until [condition] holds (requests answer on other threads); fails after 5 s. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "Timed out" }
        Thread.sleep(10)
    }
}
