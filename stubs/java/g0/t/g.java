// Stand-in for an obfuscated string decoder (no registry serves it): hidden strings are not
// decoded, so a() returns its input unchanged.
package g0.t;

public final class g {
    public static String a(String s, String key) {
        return s;
    }
}
