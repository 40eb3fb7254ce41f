/*
 * Hand-written binding for the disable auto-save screen. The back, close and disable views are
 * looked up once at construction and kept, and bind is the only way to create one.
 */
package layout.binding

import ai.meltabex.android.R
import android.view.View
import androidx.databinding.ViewDataBinding

/** The data binding of fragment_disable_auto_save. */
class FragmentDisableAutoSaveBinding private constructor(root: View) : ViewDataBinding(root) {
    val btnBack: View = root.findViewById(R.id.btnBack)
    val btnClose: View = root.findViewById(R.id.btnClose)
    val btnDisable: View = root.findViewById(R.id.btnDisable)

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentDisableAutoSaveBinding(view)
    }
}
