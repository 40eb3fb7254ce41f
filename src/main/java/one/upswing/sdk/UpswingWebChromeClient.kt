/*
 * Hands a WebView's file-chooser, geolocation and permission callbacks to the injected handlers.
 * The client keeps no state of its own.
 */
package one.upswing.sdk

import android.net.Uri
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

internal class UpswingWebChromeClient(
  private val fileChooserHandler: FileChooserHandler,
  private val permissionHandler: WebViewPermissionHandler
) : WebChromeClient() {

  override fun onShowFileChooser(
    webView: WebView,
    filePathCallback: ValueCallback<Array<Uri>>,
    fileChooserParams: FileChooserParams
  ): Boolean {
    // Returning true promises WebView that filePathCallback will be answered by the picker. A
    // launch failure returns false, so WebView knows this client won't invoke it.
    return try {
      fileChooserHandler.launchFilePicker(filePathCallback)
      true
    } catch (e: Exception) {
      e.localizedMessage
      false
    }
  }

  override fun onGeolocationPermissionsShowPrompt(
    origin: String,
    callback: GeolocationPermissions.Callback
  ) {
    // The handler receives the callback and must answer it later.
    permissionHandler.onGeolocationPrompt(origin, callback)
  }

  override fun onPermissionRequest(request: PermissionRequest) {
    permissionHandler.onPermissionRequest(request)
  }
}
