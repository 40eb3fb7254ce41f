/*
 * Shows the account-created confirmation and then leaves for home without user input. Once the
 * view exists it sets the confirmation text. Each time the fragment resumes, it schedules a
 * delayed callback that navigates along the home action and finishes the hosting activity.
 */
package ai.meltabex.android.account.create

import ai.meltabex.android.R
import ai.meltabex.android.ViewIds
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.util.onDelayed
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.navArgs

class CreateAccountCompletedFragment : BaseFragment() {
    private val _args: CreateAccountCompletedFragmentArgs by navArgs()

    private fun completeAndExit() {
        val action = CreateAccountCompletedFragmentDirections.actionToHome()
        navController().navigate(action)
        // Finishing after navigating keeps the account-creation activity from staying behind home.
        requireActivity().finish()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_create_account_completed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The let skips setting the message when no such view is found in this layout.
        val tvLinkedMessage = requireView().findViewById<TextView>(ViewIds.tvAccountCreatedLinkedMessage)
        tvLinkedMessage?.let {

            val messageStringId = R.string.create_account_completed_message
            val message = resources.getString(messageStringId)

            it.text = message
        }
    }

    override fun onResume() {
        super.onResume()
        // The delay value 2 is interpreted by onDelayed. Because this runs in onResume, every
        // resume schedules another exit.
        onDelayed(2) {
            completeAndExit()
        }
    }
}
