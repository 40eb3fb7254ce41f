/*
 * Typed argument readers and navigation actions for the add-funds and add-funds OTP screens.
 */
package ai.meltabex.android.saving_plan.create

import ai.meltabex.android.R
import ai.meltabex.android.saving_plan.Directions
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs

// Safe Args of the add-money screens.

class AddFundsFragmentArgs(val isAddMoney: Boolean, val presetAmount: String?) : NavArgs {
    /**
     * A missing boolean reads as false and a missing string as null.
     */
    companion object {
        @JvmStatic
        fun fromBundle(b: Bundle) = AddFundsFragmentArgs(b.getBoolean("isAddMoney"), b.getString("presetAmount"))
    }
}

/**
 * The chosen amount goes to the confirm-and-purchase screen under the key amount.
 */
object AddFundsFragmentDirections {
    fun actionAddFundsFragmentToConfirmAndPurchaseFragment(amount: String) =
        Directions(R.id.action_addFundsFragment_to_confirmAndPurchaseFragment, bundleOf("amount" to amount))
}

class AddFundsOTPFragmentArgs(val action: String?) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(b: Bundle) = AddFundsOTPFragmentArgs(b.getString("action"))
    }
}

/**
 * Goes on by the add_funds action, with no arguments.
 */
object AddFundsOTPFragmentDirections {
    fun actionAddFunds() = Directions(R.id.action_add_funds)
}
