/*
 * Answers a web view file chooser by saving its callback on the fragment, then opening the
 * fragment's media picker restricted to images.
 */
package one.upswing.sdk

import android.net.Uri
import android.webkit.ValueCallback

internal class FilePickerLauncher(private val fragment: UpswingWebViewFragment) : FileChooserHandler {
    override fun launchFilePicker(filePathCallback: ValueCallback<Array<Uri>>) {
        fragment.filePathCallback = filePathCallback

        fragment.mediaPickerLauncher.launch(arrayOf("image/*"))
    }
}
