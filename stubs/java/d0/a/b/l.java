// Stand-in for the obfuscated SDK's test-mode switch (Branch-like): test mode comes from the
// manifest meta-data io.branch.sdk.TestMode.
package d0.a.b;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class l {
    public static boolean b;

    private l() {
    }

    public static boolean a(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.getBoolean("io.branch.sdk.TestMode", false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
