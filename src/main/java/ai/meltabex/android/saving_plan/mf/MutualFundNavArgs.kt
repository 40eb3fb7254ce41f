/*
 * Typed navigation arguments and directions for the mutual-fund deposit, add-money and auto-save
 * screens. Each Args class rebuilds itself from the destination's Bundle in fromBundle, and each
 * Directions object pairs a destination id with a bundle whose keys are the ones the next screen's
 * Args reads. A missing Boolean reads as false, and a missing amount or sourceRef reads as ""
 * through orEmpty. schemeInfo and initialAmount stay null when absent.
 */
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
    /**
     * The "amount" key is the one ChooseIntitialDepositMutualFundsSourceFragmentArgs.fromBundle
     * reads, so the typed amount arrives there unchanged.
     */
    fun actionToNextStep(amount: String) = Directions(R.id.chooseIntitialDepositMutualFundsSourceFragment, bundleOf("amount" to amount))
}

class ChooseIntitialDepositMutualFundsSourceFragmentArgs(val amount: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(b: Bundle) = ChooseIntitialDepositMutualFundsSourceFragmentArgs(b.getString("amount").orEmpty())
    }
}

// Add money and auto-save.
class AddMoneyMutualFundsFragmentArgs(val isStandalone: Boolean, val initialAmount: String?) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(b: Bundle) = AddMoneyMutualFundsFragmentArgs(b.getBoolean("isStandalone"), b.getString("initialAmount"))
    }
}

object AddMoneyMutualFundsFragmentDirections {
    /**
     * The amount goes in under "sourceRef", the key ChooseAddMoneyMutualFundsSourceFragmentArgs
     * reads, so that screen sees it as its sourceRef.
     */
    fun actionToNext(amount: String) = Directions(R.id.chooseAddMoneyMutualFundsSourceFragment, bundleOf("sourceRef" to amount))
    /**
     * The bundle carries isStandalone, which AutoSavePaymentTimerFragmentArgs reads back on the
     * timer screen.
     */
    fun actionToPaymentApp(isStandalone: Boolean, savingPlan: Any?) =
        Directions(R.id.autoSavePaymentTimerFragment, bundleOf("isStandalone" to isStandalone))
}

class ChooseAddMoneyMutualFundsSourceFragmentArgs(val sourceRef: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(b: Bundle) = ChooseAddMoneyMutualFundsSourceFragmentArgs(b.getString("sourceRef").orEmpty())
    }
}

class AutoSavePaymentTimerFragmentArgs(val isStandalone: Boolean) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(b: Bundle) = AutoSavePaymentTimerFragmentArgs(b.getBoolean("isStandalone"))
    }
}
