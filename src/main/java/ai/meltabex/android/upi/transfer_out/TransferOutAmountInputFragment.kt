/*
 * Checks the amount typed on the transfer-out amount screen when the floating button is tapped. A
 * blank value, or one below ₹1, gets an inline error on the field. Otherwise the amount is stored
 * in the UpiViewModel, which is scoped to the host activity and so outlives this fragment, and the
 * screen moves on.
 */
package ai.meltabex.android.upi.transfer_out

import ai.meltabex.android.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import ai.meltabex.android.ViewIds
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.util.ViewUtils
import ai.meltabex.android.upi.UpiViewModel
import app.shared.core.upi.transfer.TransferOutAmountInputFragmentDirections
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText

class TransferOutAmountInputFragment : BaseFragment() {

    private val _upiViewModel: UpiViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_transfer_out_amount_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<FloatingActionButton>(ViewIds.btnAmountEnteredFab)
            ?.setOnClickListener {
                val amountEt = view.findViewById<TextInputEditText>(ViewIds.etAmountToTransfer)
                // If the field is not found, the text falls back to "0.0". That fails the minimum
                // check, but with amountEt null no error is shown.
                val amountString: String = amountEt?.text?.toString() ?: "0.0"
                when {
                    amountString.isBlank() -> {
                        amountEt?.let { ViewUtils.showErrorRes(it, R.string.error_required) }
                    }
                    (amountString.toDoubleOrNull() ?: 0.0) < 1 -> {
                        amountEt?.let { ViewUtils.showError(it, "Minimum ₹1 or higher required") }
                    }
                    else -> {
                        _upiViewModel.setAmount(amountString.toDouble())
                        // The amount is stored before navigating, so it is already in the view
                        // model when the next destination is created.
                        navController().navigate(TransferOutAmountInputFragmentDirections.actionAmountEntered())
                    }
                }
            }
    }
}
