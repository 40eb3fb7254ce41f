// Stand-in for the Freshchat SDK (a cloud chat service that can't be had): keeps the image
// loader it is given, the config it is started with, and which of its screens were asked for.
package com.freshchat.consumer.sdk;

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

    public static synchronized Freshchat getInstance(android.content.Context context) {
        if (instance == null) instance = new Freshchat();
        return instance;
    }

    public void init(FreshchatConfig config) {
        this.config = config;
    }

    public static void showConversations(android.content.Context context) {
        shown.add("conversations");
    }

    public static void showFAQs(android.content.Context context) {
        shown.add("faqs");
    }
}
