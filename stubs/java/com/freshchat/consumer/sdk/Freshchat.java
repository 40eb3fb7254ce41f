// Stand-in for the Freshchat SDK (a cloud chat service that can't be had): keeps the image
// loader it is given and the config it is started with; its FAQ and chat screens tell the user
// that they are not available.
package com.freshchat.consumer.sdk;

import android.content.Context;
import android.widget.Toast;

public final class Freshchat {
    private static FreshchatImageLoader imageLoader;
    private static Freshchat instance;
    /** The screens asked for, in order ("conversations", "faqs"). */
    public static final java.util.List<String> shown = new java.util.ArrayList<>();
    public FreshchatConfig config;

    private Freshchat() {
    }

    public static void setImageLoader(FreshchatImageLoader loader) {
        imageLoader = loader;
    }

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) instance = new Freshchat();
        return instance;
    }

    public void init(FreshchatConfig config) {
        this.config = config;
    }

    public static void showConversations(Context context) {
        shown.add("conversations");
        Toast.makeText(context, "Chat is not available", Toast.LENGTH_SHORT).show();
    }

    public static void showFAQs(Context context) {
        shown.add("faqs");
        Toast.makeText(context, "FAQs are not available", Toast.LENGTH_SHORT).show();
    }
}
