/*
 * Bottom sheet that collects the last six debit card digits and a month/year expiry, checks them
 * on submit and passes them to the activity-scoped UpiViewModel. Each failed check puts the
 * required-field error on its input and ends the click handler. Nothing reaches the view model
 * until every check passes. On success, the three values are set, then submitDebitCardDetails()
 * runs and the sheet is dismissed.
 */
package ai.meltabex.android.upi.create

import ai.meltabex.android.R
import ai.meltabex.android.ViewIds
import ai.meltabex.android.upi.UpiViewModel
import ai.meltabex.android.util.ViewUtils
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.activityViewModels
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText

class DebitCardDetailsInputFragment : BottomSheetDialogFragment() {

    private val upiViewModel: UpiViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_debit_card_details_input, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val btnSubmit = requireView().findViewById<Button>(ViewIds.btnSubmitDebitCardDetails)
        btnSubmit?.setOnClickListener {
            val last6Digits = requireView()
                .findViewById<TextInputEditText>(ViewIds.etLast6DigitsOfDebitCard)?.text?.toString() ?: ""
            // Only blankness is checked here, and whitespace-only input counts as blank.
            if (last6Digits.isBlank()) {
                requireView().findViewById<TextInputEditText>(ViewIds.etLast6DigitsOfDebitCard)?.let {
                    ViewUtils.showErrorRes(it, R.string.error_required)
                }
                return@setOnClickListener
            }
            val expiry = requireView()
                .findViewById<TextInputEditText>(ViewIds.etDebitCardExpiry)?.text?.toString() ?: ""
            if (expiry.isBlank()) {
                requireView().findViewById<TextInputEditText>(ViewIds.etDebitCardExpiry)?.let {
                    ViewUtils.showErrorRes(it, R.string.error_required)
                }
                return@setOnClickListener
            }
            // For example, "08/27" splits into ["08", "27"], giving month "08" and year "27".
            // "0827" yields one part and is rejected below. Any parts after the second are
            // ignored.
            val expiryParts = expiry.split('/')
            if (expiryParts.size < 2) {
                requireView().findViewById<TextInputEditText>(ViewIds.etDebitCardExpiry)?.let {
                    ViewUtils.showErrorRes(it, R.string.error_required)
                }
                return@setOnClickListener
            }
            // The setters run before submitDebitCardDetails() so that the submission sees these
            // values.
            upiViewModel.setLast6Digits(last6Digits)
            expiryParts.apply {
                upiViewModel.setExpiryMonth(get(0))
                upiViewModel.setExpiryYear(get(1))
            }
            upiViewModel.submitDebitCardDetails()
            // Each failed check returns before this line, so the sheet stays open after any
            // validation error.
            dismiss()
        }
    }
}
