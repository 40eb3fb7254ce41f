package ai.meltabex.android.upi.transfer_in

import ai.meltabex.android.R
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.util.showToast
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

/** Safe Args: the select-method screen's action. */
object TransferMethodEvent {
    fun actionEnterUpiId(): NavDirections = ActionOnlyNavDirections(R.id.action_enter_upi_id)
}

/** Safe Args: the amount screen's action. */
object TransferAmountEvent {
    fun actionAmountEntered(): NavDirections = ActionOnlyNavDirections(R.id.action_amount_entered)
}

/** The account's UPI id came back: the payer's UPI app can pay into it, so the amount is asked next. */
class UpiAppChooserRequest(private val fragment: TransferInSelectMethodFragment) : Resource.Handler<String> {
    override fun onSuccess(data: String) = fragment.navController().navigate(R.id.action_choose_upi_app)

    override fun onError(message: String) = fragment.showToast(message)
}
