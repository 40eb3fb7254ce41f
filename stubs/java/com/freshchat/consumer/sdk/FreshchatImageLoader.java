// Stand-in for the Freshchat SDK (a cloud chat service that can't be had): the image loader
// type the app hands it.
package com.freshchat.consumer.sdk;

import android.widget.ImageView;

public interface FreshchatImageLoader {
    void load(String url, ImageView imageView);
}
