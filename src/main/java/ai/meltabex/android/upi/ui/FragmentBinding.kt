/*
 * Holds the root view of a bound layout, plus the lifecycle owner and UPI view model that a screen
 * assigns after calling bind.
 */
package ai.meltabex.android.upi.ui

import ai.meltabex.android.upi.UpiViewModel
import android.view.View
import androidx.lifecycle.LifecycleOwner

/** The data binding of fragment_create_upi_id_input. */
class FragmentBinding private constructor(val root: View) {
    var lifecycleOwner: LifecycleOwner? = null
    var viewModel: UpiViewModel? = null

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentBinding(view)
    }
}
