package com.app.core.wallet.plan

import ai.meltabex.android.R
import ai.meltabex.android.saving_plan.Directions

/** Safe Args: the actions of WalletSavingPlanDetailsFragment (graph wallet_home). */
object WalletSavingPlanDetailsFragmentDirections {
    fun actionToWithdrawMoney() = Directions(R.id.destWalletSavingPlanWithdrawAmountInputFragment)
    fun actionToAddMoney() = Directions(R.id.destWalletAddMoneySavingPlanFragment)
}

/** Safe Args: the actions of WalletAddMoneySavingPlanFragment: the payment's result screens. */
object WalletAddMoneySavingPlanFragmentDirections {
    fun actionToPaymentSuccess() = Directions(R.id.savingPlanLongTermCreationSuccessFragment2)
    fun actionToPaymentFailure() = Directions(R.id.savingPlanCreationFailureFragment)
}
