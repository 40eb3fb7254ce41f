// Stand-in for an obfuscated library entry point (b0.n.d.h) that no registry serves; the summary
// hands it its context when the view is made. It keeps the application context.
package b0.n.d;

import android.content.Context;

public final class h {
    private static final h INSTANCE = new h();
    private Context context;

    public static h a() {
        return INSTANCE;
    }

    public void b(Context context) {
        if (context != null) this.context = context.getApplicationContext();
    }
}
