/*
 * Opens URLs in a Custom Tab. bindService connects to a browser's Custom Tabs service, which warms
 * the browser up and stores a session for later launches. launchUrl builds a tab styled with one
 * dark toolbar colour and opens it. Any launch exception is reported through the stored reporter
 * and is not thrown.
 */
package one.upswing.sdk

import android.content.ComponentName
import android.content.Context
import android.net.Uri
import androidx.appcompat.R
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.core.content.ContextCompat

class CustomTabLauncher(private val context: Context) : CustomTabsLauncher {
    /**
     * Set only in the service-connected callback, and cleared again on disconnect.
     */
    private var client: CustomTabsClient? = null
    /**
     * Stays null until the service connects; a launch before then builds the intent without a
     * session.
     */
    private var session: CustomTabsSession? = null

    override fun bindService(): Boolean {
        // Returns false when no installed browser supports Custom Tabs.
        val packageName = CustomTabsClient.getPackageName(context, null)
            ?: return false

        val connection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(
                name: ComponentName,
                client: CustomTabsClient
            ) {
                this@CustomTabLauncher.client = client
                // Flags value 0 asks for plain warmup.
                this@CustomTabLauncher.client?.warmup(0L)
                session = this@CustomTabLauncher.client?.newSession(null)
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                // This assigns the outer launcher's client, since the connection object has no
                // client of its own.
                client = null
            }
        }
        // The return value only tells whether binding started; the connection callbacks arrive
        // later.
        return CustomTabsClient.bindCustomTabsService(context, packageName, connection)

    }

    override fun launchUrl(uri: Uri) {
        // Toolbar, secondary toolbar and navigation bar all use the same AppCompat dark colour
        // resource.
        val params = CustomTabColorSchemeParams.Builder()
            .setToolbarColor(ContextCompat.getColor(context, R.color.primary_dark_material_dark))
            .setSecondaryToolbarColor(
                ContextCompat.getColor(
                    context,
                    R.color.primary_dark_material_dark
                )
            )
            .setNavigationBarColor(ContextCompat.getColor(context, R.color.primary_dark_material_dark))
            .build()
        val customTabsIntent: CustomTabsIntent = CustomTabsIntent.Builder(session)
            .setDefaultColorSchemeParams(params)
            .setShowTitle(true)
            .build()
        try {
            customTabsIntent.launchUrl(context, uri)
        } catch (e: Exception) {
            val message = LogMessageBuilder.start("CustomChromeTabHandler: ").append(e.localizedMessage).toString()
            StorageProvider.getValue(context.applicationContext)
                .store.reportMessage(message)
        }
    }
}
