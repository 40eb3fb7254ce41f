package ai.meltabex.android.saving_plan.mf

import ai.meltabex.android.R
import ai.meltabex.android.data.savingpath.SchemeInfo
import ai.meltabex.android.saving_plan.Directions
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs

// Safe Args of the MF screens (what the generator would write from the saving-plan graph).

class InitialDepositMutualFundsFragmentArgs(val schemeInfo: SchemeInfo?, val finishOnBack: Boolean) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(b: Bundle) = InitialDepositMutualFundsFragmentArgs(b.getParcelable("schemeInfo"), b.getBoolean("finishOnBack"))
    }
}

object InitialDepositMutualFundsFragmentDirections {
    fun actionToNextStep(amount: String) = Directions(R.id.chooseIntitialDepositMutualFundsSourceFragment, bundleOf("amount" to amount))
}

class ChooseIntitialDepositMutualFundsSourceFragmentArgs(val amount: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(b: Bundle) = ChooseIntitialDepositMutualFundsSourceFragmentArgs(b.getString("amount").orEmpty())
    }
}
