// Stand-in for the Freshchat SDK (a cloud chat service that can't be had): keeps the image
// loader it is given; its FAQ and chat screens tell the user that they are not available.
package com.freshchat.consumer.sdk;

import android.content.Context;
import android.widget.Toast;

public final class Freshchat {
    private static FreshchatImageLoader imageLoader;

    private Freshchat() {
    }

    public static void setImageLoader(FreshchatImageLoader loader) {
        imageLoader = loader;
    }

    public static void showFAQs(Context context) {
        Toast.makeText(context, "FAQs are not available", Toast.LENGTH_SHORT).show();
    }

    public static void showConversations(Context context) {
        Toast.makeText(context, "Chat is not available", Toast.LENGTH_SHORT).show();
    }
}
