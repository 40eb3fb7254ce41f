/*
 * Handles each emission of the PIN-save resource by passing loading, success and error to a
 * handler that updates the fragment's screen.
 */
package shared.app.core.security

import ai.meltabex.android.R
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.data.onboarding.User
import ai.meltabex.android.util.visibleOrGone
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

/** The PIN was saved on the server: the user goes on to home; a failure shows on the screen. */
class PinObserver(private val fragment: Fragment) : (Resource<User>?) -> Unit {
    /**
     * A null resource is ignored.
     */
    override fun invoke(resource: Resource<User>?) {
        resource?.handle(object : Resource.Handler<User> {
            // The progress bar is looked up on each call and shown or hidden with the loading
            // flag.
            override fun onLoading(loading: Boolean) = fragment.view?.findViewById<android.view.View>(R.id.progressBar).visibleOrGone(loading)

            override fun onSuccess(data: User) {
                // Navigates first and then finishes the host activity, so the PIN screens don't
                // stay behind home.
                NavHostFragment.findNavController(fragment).navigate(R.id.action_to_destHomeActivity)
                fragment.requireActivity().finish()
            }

            override fun onError(message: String) {
                // With no view, the message is dropped.
                fragment.view?.findViewById<TextView>(R.id.tvErrorMessage)?.text = message
            }
        })
    }
}
