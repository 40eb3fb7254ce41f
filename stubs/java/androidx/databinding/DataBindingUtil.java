// Stand-in for the data-binding runtime's DataBindingUtil: inflates a layout and binds it with the
// binding class that DataBinderMapperImpl names for it (that class's static bind(View)).
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class DataBindingUtil {
    private DataBindingUtil() {}

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attach) {
        View view = inflater.inflate(layoutId, parent, attach);
        String name = inflater.getContext().getResources().getResourceEntryName(layoutId);
        try {
            return (T) Class.forName(DataBinderMapperImpl.BINDINGS.get(name)).getMethod("bind", View.class).invoke(null, view);
        } catch (ReflectiveOperationException | NullPointerException e) {
            throw new IllegalArgumentException("No binding for layout " + name, e);
        }
    }
}
