package app.shared.core.upi.transfer

import ai.meltabex.android.R
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

/** Safe Args: the transfer-out amount screen's action. */
object TransferOutAmountInputFragmentDirections {
    fun actionAmountEntered(): NavDirections = ActionOnlyNavDirections(R.id.action_amount_entered)
}
