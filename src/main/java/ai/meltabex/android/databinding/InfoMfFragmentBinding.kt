/*
 * Wraps fragment_info_mf's root view with no views of its own; only bind builds one, since the
 * constructor is private.
 */
package ai.meltabex.android.databinding

import android.view.View
import androidx.databinding.ViewDataBinding

/** The data binding of fragment_info_mf. */
class InfoMfFragmentBinding private constructor(root: View) : ViewDataBinding(root) {
    companion object {
        @JvmStatic
        fun bind(view: View) = InfoMfFragmentBinding(view)
    }
}
