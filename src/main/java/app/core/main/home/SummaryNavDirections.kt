/*
 * Builds NavDirections for the summary's navigation actions by pairing an action id with a Bundle
 * of named arguments. Action is the single NavDirections type used. Every key must match an
 * argument name the destination reads. PlanActionRequest reuses action_view_details with its own
 * keys, so both lead to one destination, which must handle either set of keys.
 */
package app.core.main.home

import ai.meltabex.android.R
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections

/** The actions of the summary (home_navigation's navSummary) and their arguments. */
object SummaryNavDirections {

    /**
     * Defaults to an empty Bundle, so actions with no arguments still return a non-null bundle.
     */
    class Action(private val id: Int, private val args: Bundle = Bundle()) : NavDirections {
        override fun getActionId() = id
        override fun getArguments() = args
    }

    /**
     * balance is stored as a Float, so a caller holding a Double has to convert it.
     */
    fun actionBalance(accountId: String, bankName: String, bankLogo: String, id: Long, accountType: String, balance: Float, isVerified: Boolean): NavDirections =
        Action(R.id.action_balance, bundleOf("accountId" to accountId, "bankName" to bankName, "bankLogo" to bankLogo,
            "id" to id, "accountType" to accountType, "balance" to balance, "isVerified" to isVerified))

    /**
     * Every key is put even when it holds its default or null. A null string goes into the bundle
     * as null.
     */
    fun actionViewDetails(
        isNewPlan: Boolean, isFromHome: Boolean, savingAmount: String? = null, userVpa: String? = null, neoSavingPlanId: String? = null,
        hideBackbtn: Boolean = false, autosavePlan: Boolean = false, banner: String? = null, reminderId: String? = null,
        isCollectDocs: Boolean = false, orderId: String? = null, productType: String? = null, isAddMoney: Boolean = false,
        isRdScheduleAddMoney: Boolean = false, isEnterPan: Boolean = false, isKycDetails: Boolean = false,
        isBankFolioDialog: Boolean = false, isInitialDepositDialog: Boolean = false
    ): NavDirections = Action(R.id.action_view_details, bundleOf("isNewPlan" to isNewPlan, "isFromHome" to isFromHome,
        "savingAmount" to savingAmount, "userVpa" to userVpa, "neoSavingPlanId" to neoSavingPlanId, "hideBackbtn" to hideBackbtn,
        "autosavePlan" to autosavePlan, "banner" to banner, "reminderId" to reminderId, "isCollectDocs" to isCollectDocs,
        "orderId" to orderId, "productType" to productType, "isAddMoney" to isAddMoney, "isRdScheduleAddMoney" to isRdScheduleAddMoney,
        "isEnterPan" to isEnterPan, "isKycDetails" to isKycDetails, "isBankFolioDialog" to isBankFolioDialog,
        "isInitialDepositDialog" to isInitialDepositDialog))

    /**
     * This action and the three below carry no arguments.
     */
    fun actionSecurity(): NavDirections = Action(R.id.action_security)

    fun actionPrivacy(): NavDirections = Action(R.id.action_privacy)

    fun actionTerms(): NavDirections = Action(R.id.action_terms)

    fun actionPersonalDetails(): NavDirections = Action(R.id.action_personal_details)
}

/**
 * Where a saving plan action leads: the plan's details or its add-money step. The details screen
 * opens the plan named by planId (else autoSavePlanId), as SavingPlanActivity's redirection does.
 */
object PlanActionRequest {
    /**
     * planId wins over autoSavePlanId, so planId null with autoSavePlanId A1 gives planId A1.
     * amountToSave becomes a string, so 250.0 arrives as "250.0". addMoney goes under isAddMoney
     * and destinationTag under productType, the same keys actionViewDetails uses. isNewPlan is
     * fixed at false and isFromHome at true.
     */
    fun build(
        fromGenericPlan: Boolean, fromReminder: Boolean = false, autoSavePlanId: String? = null, planTypeDomain: String? = null,
        subDomain: String? = null, autoSave: Boolean = false, addMoney: Boolean = false, planTypeName: String? = null,
        amountToSave: Double? = null, planId: String? = null, destinationTag: String? = null
    ): NavDirections = SummaryNavDirections.Action(R.id.action_view_details, bundleOf("fromGenericPlan" to fromGenericPlan,
        "fromReminder" to fromReminder, "autoSavePlanId" to autoSavePlanId, "planTypeDomain" to planTypeDomain, "subDomain" to subDomain,
        "autoSave" to autoSave, "isAddMoney" to addMoney, "planTypeName" to planTypeName, "savingAmount" to amountToSave?.toString(),
        "neoSavingPlanId" to planId, "productType" to destinationTag, "isNewPlan" to false, "isFromHome" to true,
        "planId" to (planId ?: autoSavePlanId)))
}
