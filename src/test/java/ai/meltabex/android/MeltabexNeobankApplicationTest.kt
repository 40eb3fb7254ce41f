/*
 * Checks app-level behaviour under Robolectric: the launch screen, the PIN request sent when the
 * process comes to the foreground, crash reporting of uncaught exceptions, the periodic worker,
 * and chat image loading from a local HTTP server. Each test uses the Application Robolectric
 * built for it. The PIN tests share one helper that resets JVM-wide lifecycle observers before
 * counting broadcasts. The network and looper waits rely on waitUntil, which pumps the main looper
 * while other threads finish.
 */
package ai.meltabex.android

import ai.meltabex.android.chat.ImageLoader
import ai.meltabex.android.data.local.SharedPrefSource
import ai.meltabex.android.util.workers.MyPeriodicWorker
import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import androidx.arch.core.internal.FastSafeIterableMap
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.InitializationProvider
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.time.Duration
import java.util.UUID
import java.util.concurrent.Executors
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class MeltabexNeobankApplicationTest {

    private val app = RuntimeEnvironment.getApplication() as MeltabexNeobankApplication

    @Test
    fun launcherShowsTheSplashOverTheReactRoot() {
        // The first child of the content view is the React root; the splash is a separate dialog
        // shown on top of it, and its only visible text is the app name.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Meltabex", activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0).contentDescription)
        val splash = ShadowDialog.getLatestDialog()
        assertTrue(splash.isShowing)
        assertEquals(listOf("Meltabex"), Start.visibleTexts(splash.window!!.decorView))
    }

    /** The device runs the manifest's startup provider (Robolectric doesn't), then the app comes to the foreground. */
    private fun pinRequestsOnForeground(verified: Boolean): Int {
        // Sets the stored verification flag before startup, since the foreground handling reads it
        // to decide whether to broadcast.
        app.dataStoreSource.putBoolean(SharedPrefSource.KEY_EMAIL_VERIFIED, verified)
        // Running the startup provider runs the androidx startup initializers, which set up
        // ProcessLifecycleOwner as a device would at launch.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "ai.meltabex.android.androidx-startup")
        // The process lifecycle is JVM-wide: earlier tests' Applications still observe it; only this one may.
        val registry = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // Swapping in an empty observer map discards every stale observer, so only this test's app
        // is notified when the process starts.
        LifecycleRegistry::class.java.getDeclaredField("mObserverMap").apply { isAccessible = true }.set(registry, FastSafeIterableMap<Any, Any>())
        registry.addObserver(app)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        // ProcessLifecycleOwner dispatches its events through the main looper; a second of idle
        // time lets the foreground event reach the app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Returns the number of PIN-request broadcasts, so one foreground must yield exactly one
        // when verified and none otherwise.
        val sent = shadowOf(app).broadcastIntents.count { it.action == "ai.meltabex.android.data.security_pin_request" }
        activity.pause().stop().destroy()
        // The process stop event is posted with a delay, so the looper is run past it before the
        // observer is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        ProcessLifecycleOwner.get().lifecycle.removeObserver(app)
        return sent
    }

    @Test
    fun verifiedUserBroughtToForegroundIsAskedForThePin() {
        assertEquals(1, pinRequestsOnForeground(verified = true))
    }

    @Test
    fun unverifiedUserIsNotAskedForThePin() {
        assertEquals(0, pinRequestsOnForeground(verified = false))
    }

    @Test
    fun uncaughtExceptionIsReportedAsACrash() {
        val crash = IllegalStateException("boom")
        // join returns only after the thread has died, and the uncaught-exception handler runs on
        // that thread before it ends, so the report exists by the next line.
        Thread { throw crash }.apply { start(); join() }
        // The test passes if the thrown exception is among those returned by reported().
        val reported = b0.j.c.c_2.f().d_4.a(b0.j.c.l.d::class.java).a.g_3.reported()
        assertTrue(crash in reported)
    }

    @Test
    fun periodicWorkerIsEnqueuedAndSucceeds() {
        // The unique work name is the worker's class name; a non-empty list shows the app enqueued
        // it at startup.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(MyPeriodicWorker::class.java.name).get()
        assertFalse(work.isEmpty())
        val executor = Executors.newSingleThreadExecutor()
        // Hand-built parameters with attempt count 0; the two lambdas answer progress and
        // foreground updates with futures that never complete.
        val parameters = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0,
            executor, WorkManagerTaskExecutor(executor), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() })
        // doWork is called directly on the test thread, bypassing WorkManager's scheduling.
        assertEquals(ListenableWorker.Result.success(), MyPeriodicWorker(app, parameters).doWork())
    }

    @Test
    fun chatImageAtAWebAddressIsLoaded() {
        // A 4×4 PNG encoded in memory serves as the remote photo.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        // Port 0 lets the system choose a free port, read back from the server's address when
        // building the URL.
        val web = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        web.createContext("/photo.png") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { out -> out.write(png) } }
        web.start()
        try {
            val view = ImageView(Robolectric.buildActivity(Activity::class.java).setup().get()).apply { layoutParams = ViewGroup.LayoutParams(4, 4) }
            ImageLoader().load("http://127.0.0.1:${web.address.port}/photo.png", view)
            // Loading finishes off the main thread, so this pumps the looper until the drawable is
            // set, failing after 15 s.
            waitUntil { view.drawable != null }
        } finally {
            // Stopped in finally so the port is released even when the wait times out.
            web.stop(0)
        }
    }
}
