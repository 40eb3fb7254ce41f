// Stand-in for the data-binding runtime (androidx.databinding, not on Maven Central): the base of
// the hand-written binding classes, with the members the screens call.
package androidx.databinding;

import android.view.View;
import androidx.lifecycle.LifecycleOwner;

public abstract class ViewDataBinding {
    private final View root;
    private LifecycleOwner lifecycleOwner;

    protected ViewDataBinding(View root) { this.root = root; }

    public View getRoot() { return root; }

    public LifecycleOwner getLifecycleOwner() { return lifecycleOwner; }

    public void setLifecycleOwner(LifecycleOwner owner) { lifecycleOwner = owner; }
}
