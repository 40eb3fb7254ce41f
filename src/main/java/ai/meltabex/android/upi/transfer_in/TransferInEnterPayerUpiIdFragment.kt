/*
 * Asks for the payer's UPI ID to send a collect request. On creation, it also resets the
 * application and shows a services-down alert whose callback finishes the activity. The proceed
 * button checks the field: blank text, and text that both UPI ID validators reject, each get an
 * inline error. Otherwise it builds a CollectRequest.Payer and calls proceedToPayment.
 */
package ai.meltabex.android.upi.transfer_in

import ai.meltabex.android.R
import ai.meltabex.android.ViewIds
import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.common.Validators
import ai.meltabex.android.home.HomeViewModel
import ai.meltabex.android.upi.CollectRequest
import ai.meltabex.android.upi.UpiViewModel
import ai.meltabex.android.util.ViewUtils
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.activityViewModels
import b0.j.a.e.s.d

class TransferInEnterPayerUpiIdFragment : d() {
    private val _upiViewModel by activityViewModels<UpiViewModel>()
    private val _homeViewModel by activityViewModels<HomeViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_transfer_in_enter_payee_upi_id, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(ViewIds.btnProceedSendCollectRequest)?.apply {
            setOnClickListener {
                // If the view or field is missing, this yields an empty string, which takes the
                // blank branch.
                val upiId =
                    this@TransferInEnterPayerUpiIdFragment.view?.findViewById<EditText>(ViewIds.etSourceUpiId)?.text?.toString() ?: ""
                // The checks run in order, blank first with the required error, then format. An ID
                // is refused only if neither the primary nor the alternate validator accepts it,
                // so matching either format is enough.
                if (upiId.isBlank()) {
                    this@TransferInEnterPayerUpiIdFragment.view?.findViewById<EditText>(ViewIds.etSourceUpiId)?.let {
                        ViewUtils.showErrorRes(
                            it,
                            R.string.error_required
                        )
                    }
                } else if (!Validators.upiIdValidator().isValid(upiId) && !Validators.alternateUpiIdValidator()
                        .isValid(upiId)
                ) {
                    this@TransferInEnterPayerUpiIdFragment.view?.findViewById<EditText>(ViewIds.etSourceUpiId)?.let {
                        ViewUtils.showErrorRes(
                            it,
                            R.string.enter_valid_upi_id
                        )
                    }
                } else {
                    // valid upi id
                    val payer = CollectRequest.Payer(upiId)

                    proceedToPayment()
                }
            }
        }
    }

    private fun proceedToPayment() {

    }

    /**
     * The message comes from resources. The callback given to showAlertDialog ends the hosting
     * activity with supportFinishAfterTransition, which runs any shared-element exit transition
     * before finishing.
     */
    private fun showServicesDownAlert() {
        val errorMessage =
            resources.getString(ai.meltabex.android.R.string.error_upi_services_down)
        ViewUtils.showAlertDialog(this, errorMessage) {
            requireActivity().supportFinishAfterTransition()
        }
    }

    /**
     * The reset and the alert run in onCreate, before any view exists. Every creation of this
     * fragment, including recreation after a configuration change, therefore resets the
     * application and shows the alert again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (requireActivity().application as MeltabexNeobankApplication).reset()
        showServicesDownAlert()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
