/*
 * Handles the device back button for the web view fragment. When the current URL starts with any
 * pending event URL or with the web app base URL (ignoring case), the press goes to the web app as
 * a back-button event. Otherwise it loads the cancel-redirect page if the device is online, or
 * shows a retry error state if it is offline.
 */
package one.upswing.sdk

import androidx.activity.OnBackPressedCallback

/**
 * Created enabled, so once registered it takes every back press itself.
 */
internal class BackPressedHandler(private val fragment: UpswingWebViewFragment) :
    OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        val currentUrl = fragment.currentUrl
        when {
            PendingEvents.pending.any { currentUrl.startsWith(it.toString()) } ||
                currentUrl.startsWith(
                    fragment.webAppBaseUrl,
                    ignoreCase = true
                ) -> {
                fragment.publishEventHandler.publish(SdkEvent.DEVICE_BACK_BUTTON_PRESSED, "{}")
            }
            else -> {
                when (NetworkConnectivity.isConnected(fragment.requireContext())) {
                    true -> {
                        fragment.loadPage("cancel-redirect")
                    }
                    false -> {
                        fragment.showErrorState("No Internet, Please check your connection/wifi", "Retry again") {
                            // Retry reads currentUrl again when tapped, so it reloads the page
                            // that is current at that time.
                            UpswingWebViewFragment.reloadWebView(fragment, fragment.currentUrl)
                        }
                    }
                }
            }
        }
    }
}
