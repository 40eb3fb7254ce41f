// Stand-in for Firebase Dynamic Links (the Firebase service can't be had): the deep link is read
// from the "link" parameter of the dynamic link the intent carries; none gives null.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;
import com.google.android.gms.tasks.Task;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        String link = data == null || data.isOpaque() ? null : data.getQueryParameter("link");
        return new Task<>(link == null ? null : new PendingDynamicLinkData(Uri.parse(link)));
    }
}
