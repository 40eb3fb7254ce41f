/*
 * Lets the user choose how to bring money in, either by typing a UPI ID or by picking a UPI app.
 * The first button navigates to the UPI ID entry screen. The second asks UpiViewModel to choose an
 * app and hands the resource it reports back to a UpiAppChooserRequest built on this fragment.
 */
package ai.meltabex.android.upi.transfer_in

import ai.meltabex.android.R
import ai.meltabex.android.ViewIds
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.home.HomeViewModel
import ai.meltabex.android.upi.UpiViewModel
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.activityViewModels

class TransferInSelectMethodFragment : BaseFragment() {
    private val _upiViewModel by activityViewModels<UpiViewModel>()

    private val _homeViewModel by activityViewModels<HomeViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_select_transfer_in_method, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each listener is attached only if its button exists in the inflated layout.
        requireView().findViewById<Button>(ViewIds.btnEnterUpiId)?.setOnClickListener {
            navController().navigate(
                TransferMethodEvent.actionEnterUpiId()
            )
        }

        // Unlike the UPI ID button, this one does not navigate itself; what happens next is left
        // to resource.handle with the chooser request.
        requireView().findViewById<Button>(ViewIds.btnChooseUpiApp)?.setOnClickListener {
            _upiViewModel.chooseUpiApp { resource ->
                resource.handle(UpiAppChooserRequest(this))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
