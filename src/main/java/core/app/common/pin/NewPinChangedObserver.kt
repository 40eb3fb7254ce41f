/*
 * Turns the result of saving a new PIN into screen changes: null is ignored, a success shows a
 * toast and returns to the security settings, and an error fills the error text.
 */
package core.app.common.pin

import ai.meltabex.android.R
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.settings.ConfirmNewPinFragment2
import android.widget.TextView
import android.widget.Toast
import androidx.navigation.fragment.NavHostFragment

/** The new PIN was saved: back to the security settings; a refusal shows on the screen. */
class NewPinChangedObserver(private val fragment: ConfirmNewPinFragment2) : (Resource<Unit>?) -> Unit {
    override fun invoke(resource: Resource<Unit>?) {
        resource?.handle(object : Resource.Handler<Unit> {
            override fun onSuccess(data: Unit) {
                Toast.makeText(fragment.requireContext(), R.string.pin_changed, Toast.LENGTH_SHORT).show()
                // With inclusive set to false, only the PIN screens above destSecurityFragment are
                // popped, and the security screen itself stays on the stack.
                NavHostFragment.findNavController(fragment).popBackStack(R.id.destSecurityFragment, false)
            }

            override fun onError(message: String) {
                // When the fragment has no view any more, the message is dropped.
                fragment.view?.findViewById<TextView>(R.id.tvErrorMessage)?.text = message
            }
        })
    }
}
