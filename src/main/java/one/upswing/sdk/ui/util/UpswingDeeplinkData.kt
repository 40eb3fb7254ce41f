/*
 * Holds a deeplink's action and web route, both defaulting to empty strings.
 */
package one.upswing.sdk.ui.util

internal data class UpswingDeeplinkData(
    val action: String = "",
    val webRoute: String = ""
)
