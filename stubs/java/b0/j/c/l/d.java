// Stand-in for the obfuscated crash-reporting component (Crashlytics-like; its cloud service
// can't be had): keeps each reported crash in memory instead of sending it.
package b0.j.c.l;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class d {
    public final Core a = new Core();

    public static final class Core {
        public final Handler g_3 = new Handler();
    }

    public static final class Handler {
        private final List<Throwable> reported = Collections.synchronizedList(new ArrayList<>());

        public void a(Thread thread, Throwable throwable) {
            reported.add(throwable);
        }

        public List<Throwable> reported() {
            return reported;
        }
    }
}
