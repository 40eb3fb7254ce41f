/*
 * Reads the amount the user wants to bring in, checks it and passes it on. Tapping the floating
 * button reads the amount field and rejects blank text or any value below 1 with an inline error.
 * A valid value is stored in the activity-scoped UpiViewModel, which the other transfer-in screens
 * share, and the screen then navigates forward.
 */
package ai.meltabex.android.upi.transfer_in

import ai.meltabex.android.R
import ai.meltabex.android.ViewIds
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.upi.UpiViewModel
import ai.meltabex.android.util.ViewUtils
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText

class TransferInAmountInputFragment : BaseFragment() {
    private val _upiViewModel by activityViewModels<UpiViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_transfer_in_amount_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The click listener is attached only if the button exists in the inflated layout; without
        // it the screen has no way forward.
        requireView().findViewById<FloatingActionButton>(ViewIds.btnAmountEnteredFab)?.apply {
            setOnClickListener {
                // The field is looked up again at click time; if the view or field is gone, "0.0"
                // is used, which passes the blank check but fails the minimum check.
                val amountStr =
                    this@TransferInAmountInputFragment.view?.findViewById<TextInputEditText>(ViewIds.etAmountToTransfer)?.text?.toString()
                        ?: "0.0"

                if (amountStr.isBlank()) {
                    this@TransferInAmountInputFragment.view?.findViewById<TextInputEditText>(ViewIds.etAmountToTransfer)?.let {
                        ViewUtils.showErrorRes(
                            it,
                            R.string.error_required
                        )
                    }
                    return@setOnClickListener
                }

                // Text that is not a number, such as "abc", gives null and falls back to 0.0, so
                // it gets the same minimum error as "0.5"; "1" passes.
                val amount = amountStr.toDoubleOrNull() ?: 0.0
                if (amount < 1) {
                    this@TransferInAmountInputFragment.view?.findViewById<TextInputEditText>(ViewIds.etAmountToTransfer)?.let {
                        ViewUtils.showError(
                            it,
                            "Minimum \u20b91 or higher required"
                        )
                    }
                    return@setOnClickListener
                }

                // The amount is stored before navigating so the next screen, which reads the same
                // activity-scoped view model, sees it.
                _upiViewModel.setAmount(amount)

                navController().navigate(
                    TransferAmountEvent.actionAmountEntered()
                )
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
