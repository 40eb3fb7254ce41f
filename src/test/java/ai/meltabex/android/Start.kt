package ai.meltabex.android

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import keystore.AndroidKeyStoreProvider
import partnerconfig.PartnerConfigCdn

/**
 * The start command (README): runs the app under Robolectric, launches the activity named by
 * -Dstart.activity (default: the launcher, MainActivity) and prints the texts it shows, with the
 * stand-in server (stubs/server) running.
 * Not a test: surefire runs it only when named with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        val server = meltabex.server.StubServer()
        System.setProperty(ai.meltabex.android.data.ServiceProvider.BASE_URL_PROPERTY, "http://127.0.0.1:${server.start(0)}/")
        AndroidKeyStoreProvider.install()
        PartnerConfigCdn.start()
        val name = System.getProperty("start.activity")?.takeIf { it.isNotBlank() } ?: MainActivity::class.java.name
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<out Activity>).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        println("== ${activity.javaClass.name}")
        visibleTexts(activity.window.decorView).forEach { println(it) }
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
            println("== dialog")
            visibleTexts(dialog.window!!.decorView).forEach { println(it) }
        }
    }

    companion object {
        /** The texts of the shown TextViews (buttons and fields included), in layout order. */
        fun visibleTexts(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
            view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
