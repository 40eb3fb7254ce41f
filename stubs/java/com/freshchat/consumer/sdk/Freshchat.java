// Stand-in for the Freshchat SDK (a cloud chat service that can't be had): keeps the image
// loader it is given.
package com.freshchat.consumer.sdk;

public final class Freshchat {
    private static FreshchatImageLoader imageLoader;

    private Freshchat() {
    }

    public static void setImageLoader(FreshchatImageLoader loader) {
        imageLoader = loader;
    }

}
