package ai.meltabex.android.chat

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.freshchat.consumer.sdk.FreshchatImageLoader

/**
 * Loads the images the chat shows.
 */
class ImageLoader : FreshchatImageLoader {
    override fun load(url: String, imageView: ImageView) {
        Glide.with(imageView).load(url).into(imageView)
    }
}
