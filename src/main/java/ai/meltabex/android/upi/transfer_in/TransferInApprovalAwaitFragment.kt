/*
 * Keeps the user on a waiting screen while a transfer-in approval is pending. Back presses are
 * consumed from creation onward. Once the view exists, the fragment asks UpiViewModel to await the
 * approval, and the callback it passes shows a message and leaves the screen.
 */
package ai.meltabex.android.upi.transfer_in

import ai.meltabex.android.R
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.upi.UpiViewModel
import ai.meltabex.android.util.showToast
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.activityViewModels

class TransferInApprovalAwaitFragment : BaseFragment() {
    private val _upiViewModel by activityViewModels<UpiViewModel>()

    /**
     * The back callback is registered with this fragment as lifecycle owner, so it stops
     * intercepting once the fragment is destroyed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // swallow back presses while waiting for approval
        requireActivity().onBackPressedDispatcher.addCallback(this) {}
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_transfer_in_approval_await, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The callback may run after the fragment is detached, so it acts only while isAdded
        // holds; navigateUp then pops this screen off the back stack.
        _upiViewModel.awaitTransferInApproval { message ->
            // No request was made, so there is no approval to wait for: back to the amount.
            if (isAdded) {
                showToast(message)
                navController().navigateUp()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
