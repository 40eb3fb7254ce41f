// Stand-in for the obfuscated deep-link/attribution SDK instance (Branch-like; its service
// can't be had): keeps the key and context the Application hands it.
package d0.a.b;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class d {
    public static boolean z;
    public static d y;

    public final Prefs d_4 = new Prefs();
    public final Map<String, String> k_2 = new HashMap<>();
    public final Requests h = new Requests();
    public Context f_3;
    public Application application;

    public d(Context context) {
        f_3 = context;
    }

    public void a(Application application) {
        this.application = application;
    }

    public static final class Prefs {
        private String key;

        /** Stores the key; true when it differs from the one stored before. */
        public boolean h(String newKey) {
            boolean changed = key != null && !key.equals(newKey);
            key = newKey;
            return changed;
        }
    }

    public static final class Requests {
        public int cleared;

        public void a() {
            cleared++;
        }
    }
}
