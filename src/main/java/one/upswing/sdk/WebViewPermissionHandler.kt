/*
 * Decides WebView geolocation and camera or microphone requests by matching the requesting origin
 * against WebAppHosts.allowedHosts as prefixes. Geolocation is allowed for matching origins
 * without retaining the choice and refused for all others. A media request is denied if the
 * activity is gone or the origin does not match. Otherwise only video and audio capture resources
 * are granted, on the UI thread. The activity is held weakly, so this handler does not keep it
 * alive.
 */
package one.upswing.sdk

import android.app.Activity
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import java.lang.ref.WeakReference

/**
 * Handles WebView permission requests (media + geolocation) with origin validation.
 */
class WebViewPermissionHandler(
    private val activityRef: WeakReference<Activity?>
) {

    // Origin Validation
    private fun isOriginAllowed(origin: String): Boolean {
        // The host set is read on every check, not cached in this class.
        val allowedHosts: Set<String> = WebAppHosts.allowedHosts
        return allowedHosts.any { matchesAllowedHost(origin, it) }
    }

    private fun matchesAllowedHost(origin: String, allowed: String): Boolean {
        if (allowed.isEmpty() || !origin.startsWith(allowed)) {
            return false
        }
        // An allowed value that ends in "/" already ends at a boundary, so any longer origin with
        // that prefix matches.
        if (origin.length == allowed.length || allowed.endsWith("/")) {
            return true
        }
        val next = origin[allowed.length]
        return next == '/' || next == ':'
    }

    // Geolocation
    fun onGeolocationPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback?
    ) {
        if (origin == null || callback == null) {
            return
        }

        if (!isOriginAllowed(origin)) {
            callback.invoke(origin, false, false)
            return
        }

        try {
            // The third argument, false, means WebView does not keep the decision, so a later
            // prompt asks again.
            callback.invoke(origin, true, false)
        } catch (e: Exception) {
            // If granting throws, the same callback is called again with a refusal.
            callback.invoke(origin, false, false)
        }
    }

    // WebView Media Permissions
    fun onPermissionRequest(request: PermissionRequest) {
        val activity = activityRef.get()
        if (activity == null) {
            request.deny()
            return
        }
        // Every check below relies on the string form of the request's origin.
        val origin = request.origin.toString()
        if (!isOriginAllowed(origin)) {
            request.deny()
            return
        }
        grantMediaPermissions(request)
    }

    private fun grantMediaPermissions(request: PermissionRequest) {
        val permissions = request.resources
        // Only the two capture resources survive. For example, [VIDEO_CAPTURE, PROTECTED_MEDIA_ID]
        // grants just VIDEO_CAPTURE, and a request with neither is denied.
        val grantedPermissions = permissions
            .filter { it in mediaPermissions }
            .toMutableList()

        // If the activity has been cleared by this point, the block does not run and neither grant
        // nor deny is called.
        activityRef.get()?.runOnUiThread {
            if (grantedPermissions.isNotEmpty()) {
                request.grant(grantedPermissions.toTypedArray())
            } else {
                request.deny()
            }
        }
    }

    companion object {
        private val mediaPermissions: Set<String> = setOf(
            PermissionRequest.RESOURCE_VIDEO_CAPTURE,
            PermissionRequest.RESOURCE_AUDIO_CAPTURE
        )
    }
}
