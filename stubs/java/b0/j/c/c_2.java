// Stand-in for the obfuscated crash-reporting app object (a Firebase-like component host;
// the cloud service can't be had): holds the crash component the Application asks for.
package b0.j.c;

import java.util.HashMap;
import java.util.Map;

public final class c_2 {
    private static final c_2 INSTANCE = new c_2();

    /** The component registry. */
    public final Components d_4 = new Components();

    public static c_2 f() {
        return INSTANCE;
    }

    /** Checks that the app object is usable. */
    public void a() {
    }

    public static final class Components {
        private final Map<Class<?>, Object> components = new HashMap<>();

        Components() {
            components.put(b0.j.c.l.d.class, new b0.j.c.l.d());
        }

        public <T> T a(Class<T> type) {
            return type.cast(components.get(type));
        }
    }
}
