/*
 * Looks up the e-sign screen's toolbar, submit button and confirmation box once, when the binding
 * is built. bind always returns the ESignBindingImpl subclass.
 */
package ai.meltabex.android.databinding

import ai.meltabex.android.R
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner

/** The data binding of fragment_esign. */
open class ESignBinding(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val btnSubmit: View = root.findViewById(R.id.btnSubmit)
    val cbConfirmESign: CheckBox = root.findViewById(R.id.cbConfirmESign)
    var lifecycleOwner: LifecycleOwner? = null

    companion object {
        @JvmStatic
        fun bind(view: View): ESignBinding = ESignBindingImpl(view)
    }
}

/**
 * Adds nothing to the base binding.
 */
class ESignBindingImpl(root: View) : ESignBinding(root)
