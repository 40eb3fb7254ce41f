/*
 * Shows a fixed account-created message and, after a delay, navigates to the security status
 * screen.
 */
package ai.meltabex.android.onboarding

import ai.meltabex.android.R
import ai.meltabex.android.account.create.CreateAccountCompletedFragmentArgs
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.pin.AccountCompletedDirections
import ai.meltabex.android.util.onDelayed
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.navArgs

class CreateAccountCompletedFragment2 : BaseFragment() {

    /**
     * Lazily reads the navigation arguments passed to this destination.
     */
    private val _args: CreateAccountCompletedFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_create_account_completed, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvAccountCreatedLinkedMessage)?.text = resources.getString(R.string.create_account_completed_message)
    }

    override fun onResume() {
        super.onResume()

        // This is scheduled on every resume, so coming back to this screen starts another delayed
        // navigation. The value 2 is interpreted by onDelayed.
        onDelayed(2) { navigateToNext() }
    }

    private fun navigateToNext(): Unit = navController().navigate(AccountCompletedDirections.startSecurityStatus())
}
