package one.upswing.sdk

import android.net.Uri
import android.webkit.ValueCallback
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

internal class FilePickerLauncher(private val fragment: UpswingWebViewFragment) : FileChooserHandler {
    override fun launchFilePicker(filePathCallback: ValueCallback<Array<Uri>>) {
        // The callback is stored on the fragment before launching, because the result arrives
        // later through mediaPickerLauncher.
        fragment.filePathCallback = filePathCallback

        // The picker is limited to images.
        fragment.mediaPickerLauncher.launch(
            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
        )
    }
}
