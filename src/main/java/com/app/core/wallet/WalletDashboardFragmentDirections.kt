/*
 * Lists the navigation actions the wallet dashboard can take, each a Directions naming a
 * destination id. Only the plan-details action carries an argument: the plan id under "planId".
 */
package com.app.core.wallet

import ai.meltabex.android.R
import ai.meltabex.android.saving_plan.Directions
import androidx.core.os.bundleOf

/** Safe Args: the actions of WalletDashboardFragment (graph wallet_home). */
object WalletDashboardFragmentDirections {
    fun actionToPersonalDetails() = Directions(R.id.personalDetailActivity)
    fun actionToFaqs() = Directions(R.id.faqsFragment)
    fun actionToHelp() = Directions(R.id.helpFragment)
    fun actionToTermsOfUse() = Directions(R.id.termsOfUseFragment)
    fun actionToPrivacyPolicy() = Directions(R.id.privacyPolicyFragment)
    fun actionToNotifications() = Directions(R.id.notificationsFragment)
    /**
     * The details destination must read "planId"; renaming the key on one side only loses the id.
     */
    fun actionToPlanDetails(planId: String) = Directions(R.id.destWalletSavingPlanDetailsFragment, bundleOf("planId" to planId))
    fun actionToCreatePlan() = Directions(R.id.createWalletSavingPlanActivity)
}
