// Stand-in for an obfuscated array helper class (no registry serves it): "does the array hold the value".
package b0.k.a.a.c.o;

public final class d {
    public static boolean a(int[] values, int value) {
        for (int v : values) if (v == value) return true;
        return false;
    }
}
