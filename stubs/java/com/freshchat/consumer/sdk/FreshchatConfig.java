// Stand-in for the Freshchat SDK's configuration (the chat service can't be had).
package com.freshchat.consumer.sdk;

public final class FreshchatConfig {
    public final String appId;
    public final String appKey;
    private boolean cameraCaptureEnabled = true;
    private boolean gallerySelectionEnabled = true;

    public FreshchatConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public boolean isCameraCaptureEnabled() { return cameraCaptureEnabled; }

    public void setCameraCaptureEnabled(boolean enabled) { cameraCaptureEnabled = enabled; }

    public boolean isGallerySelectionEnabled() { return gallerySelectionEnabled; }

    public void setGallerySelectionEnabled(boolean enabled) { gallerySelectionEnabled = enabled; }
}
