package core.app.common.wallet.savingplan.withdraw

import ai.meltabex.android.R
import ai.meltabex.android.saving_plan.Directions

/** Safe Args: the withdraw steps, amount then beneficiary. */
object WalletSavingPlanWithdrawDirections {
    fun toNextStep() = Directions(R.id.destWalletSavingPlanWithdrawBeneficiaryFragment)
}
