package ai.meltabex.android.chat

import android.net.Uri
import android.widget.ImageView
import com.freshchat.consumer.sdk.FreshchatImageLoader

/**
 * Loads the images the chat shows.
 */
class ImageLoader : FreshchatImageLoader {
    override fun load(url: String, imageView: ImageView) {
        imageView.setImageURI(Uri.parse(url))
    }
}
