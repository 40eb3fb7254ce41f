// Stand-in for an obfuscated collection helper (no registry serves it): c() copies a collection into a list.
package g0.k;

import java.util.ArrayList;
import java.util.List;

public final class g {
    public static <T> List<T> c(Iterable<? extends T> items) {
        List<T> list = new ArrayList<>();
        for (T item : items) list.add(item);
        return list;
    }
}
