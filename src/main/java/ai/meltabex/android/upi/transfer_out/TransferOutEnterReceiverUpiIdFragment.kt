/*
 * Inflates the layout for entering the receiver's UPI ID. onViewCreated only calls the base
 * fragment, so no listeners or input checks are set up here.
 */
package ai.meltabex.android.upi.transfer_out

import ai.meltabex.android.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ai.meltabex.android.base.BaseFragment

class TransferOutEnterReceiverUpiIdFragment: BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_transfer_out_enter_receiver_upi_id, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
