/*
 * Binding for fragment_welcome, which looks up the Get Started view once in the view passed to
 * bind.
 */
package app.main.core.databinding

import ai.meltabex.android.R
import android.view.View

/** The data binding of fragment_welcome. */
class FragmentWelcomeBinding private constructor(val root: View) {
    val btnGetStarted: View = root.findViewById(R.id.btnGetStarted)

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentWelcomeBinding(view)
    }
}
