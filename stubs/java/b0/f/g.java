// Stand-in for an obfuscated library switch the Application flips at start (no registry
// serves it): it keeps the flag it is given.
package b0.f;

public final class g {
    private static boolean enabled;

    private g() {
    }

    public static void a(boolean value) {
        enabled = value;
    }

    public static boolean b() {
        return enabled;
    }
}
