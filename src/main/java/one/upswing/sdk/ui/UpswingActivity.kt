/*
 * Sets the status bar colour from stored settings, then runs the remote config check and collects
 * the config view model's state in two lifecycle-scoped coroutines. handleIntent builds the
 * fragment's arguments from an optional deep link and places the web fragment in the content
 * container.
 */
package one.upswing.sdk.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import one.upswing.sdk.ClientHolder
import one.upswing.sdk.LifecycleFlowCollector
import one.upswing.sdk.MainDispatcherProvider
import one.upswing.sdk.SdkRemoteConfigViewModel
import one.upswing.sdk.SdkSettings
import one.upswing.sdk.UpswingWebViewFragment
import one.upswing.sdk.remoteConfigCheckCoroutine
import one.upswing.sdk.ui.util.UpswingDeeplinkData

/**
 * The SDK's screen. It first makes sure the partner config was fetched (once), then opens
 * [UpswingWebViewFragment], on the route of the partner's deep link when it was started with one.
 */
class UpswingActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The same settings serve the status bar colour here and the view model below.
        val settings = SdkSettings.holder.getValue(applicationContext)
        window.statusBarColor = settings.getPartnerStatusBarColor()
        // Built directly, not through a provider, so each onCreate gets a new instance.
        val viewModel = SdkRemoteConfigViewModel(MainDispatcherProvider(), ClientHolder.clientLazy.value, settings)
        // The config check and the state collection run concurrently and are cancelled with the
        // activity.
        lifecycleScope.launch { remoteConfigCheckCoroutine(viewModel) }
        lifecycleScope.launch {
            // State is collected only while the activity is at least STARTED.
            LifecycleFlowCollector(this@UpswingActivity, Lifecycle.State.STARTED, viewModel.state, this@UpswingActivity).collect()
        }
    }

    /** Opens the web screen, once. */
    fun handleIntent(intent: Intent) {
        // A fragment already in the content container, e.g. after recreation, means nothing is
        // replaced.
        if (supportFragmentManager.findFragmentById(android.R.id.content) != null) return
        // The link is read only when the start flag is set; otherwise deepLink is null and
        // is_fromDeep_link is false.
        val deepLink = if (intent.getBooleanExtra("start_upswing_act_via_deep_link", false)) {
            parseDeepLink(intent.getStringExtra("deeplink_value_sent_via_partner"))
        } else null
        val arguments = Bundle()
        arguments.putBoolean("is_fromDeep_link", deepLink != null)
        deepLink?.let {
            arguments.putString("deep_link_action", it.action)
            // An empty redirect is stored as null rather than an empty route.
            arguments.putString("deep_link_web_route", it.webRoute.ifEmpty { null })
        }
        val fragment = UpswingWebViewFragment()
        fragment.arguments = arguments
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
    }

    /** `…/<partner>?action=webview&redirect=<route>`; a link without an action is logged and ignored. */
    private fun parseDeepLink(link: String?): UpswingDeeplinkData? {
        // Opaque URIs such as mailto:x are dropped here, since getQueryParameter throws on them.
        val uri = link?.let(Uri::parse)?.takeIf { it.isHierarchical }
        val action = uri?.getQueryParameter("action")
        // A null link, an opaque URI, or a missing or blank action all give null.
        if (action.isNullOrBlank()) {
            Log.w("UpswingActivity", "Malformed deep link: $link")
            return null
        }
        return UpswingDeeplinkData(action, uri.getQueryParameter("redirect").orEmpty())
    }
}
