// Stand-in for the obfuscated SDK's logger (Branch-like): warnings go to the Android log.
package d0.a.b;

import android.util.Log;

public final class a0_2 {
    public static boolean k;

    private a0_2() {
    }

    public static void m(String message) {
        Log.w("BranchSDK", message);
    }
}
