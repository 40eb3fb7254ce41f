// Stand-in for Facebook's deferred app links (the Facebook service can't be had): no deferred
// link is known on this machine, so the handler is told null.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri targetUri;

    AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        handler.onDeferredAppLinkDataFetched(null);
    }
}
