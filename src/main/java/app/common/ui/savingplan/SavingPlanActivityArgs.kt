/*
 * Reads SavingPlanActivity's arguments from its Bundle and builds its graph's navigation actions
 * as Directions, each a destination id plus an argument bundle. The args class reads lazily, so
 * every property returns to the bundle on each access and sees later changes to it. Several
 * actions share a destination and differ only in their arguments, and bundle keys do not always
 * match the parameter names.
 */
package app.common.ui.savingplan

import ai.meltabex.android.R
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.saving_plan.Directions
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs

/** Safe Args of SavingPlanActivity (its graph's start, SavingPlanListFragment, reads the same). */
class SavingPlanActivityArgs(private val b: Bundle) : NavArgs {
    /**
     * Each flag defaults to false when its key is missing or holds a non-boolean value.
     */
    private fun flag(key: String) = b.getBoolean(key, false)
    val title: String? get() = b.getString("title")
    val goalType: String? get() = b.getString("goalType")
    /**
     * A missing key gives 0.
     */
    val setAmountInteger: Int get() = b.getInt("setAmountInteger", 0)
    /**
     * Null when absent; a Parcelable of another class under this key fails with a cast error when
     * read.
     */
    val plan: NeoSavingPlanResponse? get() = b.getParcelable("plan")
    val savingCategory: ai.meltabex.android.data.neo_saving_plan.SavingCategory? get() = b.getParcelable("savingCategory")
    val isEditMode get() = flag("isEditMode")
    val goToFeed get() = flag("goToFeed")
    val goToActiveTab get() = flag("goToActiveTab")
    val goToPlan get() = flag("goToPlan")
    val goToPlanDetail get() = flag("goToPlanDetail")
    val goToPlanComment get() = flag("goToPlanComment")
    val goToViewSavingPlan get() = flag("goToViewSavingPlan")
    val goToCreateScreen get() = flag("goToCreateScreen")
    val showFeed get() = flag("showFeed")
    val showCreateScreen get() = flag("showCreateScreen")
    val showPlanComment get() = flag("showPlanComment")
    val showPlanDetail get() = flag("showPlanDetail")
    val showViewSavingPlan get() = flag("showViewSavingPlan")
    val showActiveTab get() = flag("showActiveTab")
    val showPlan get() = flag("showPlan")
    val openFeed get() = flag("openFeed")
    val scrollToComments get() = flag("scrollToComments")
    val againMyInvestment get() = flag("againMyInvestment")
    val openSavingPlanFeed: String? get() = b.getString("openSavingPlanFeed")
    val productId: String? get() = b.getString("productId")
    val status: String? get() = b.getString("status")
    val jwtToken: String? get() = b.getString("jwtToken")
    val undoStat: String? get() = b.getString("undoStat")
    val planId: String? get() = b.getString("planId")
    val redirection: String? get() = b.getString("redirection")
    val deepLinkPlanId: String? get() = b.getString("deepLinkPlanId")
    val initialTab: Int get() = b.getInt("initialTab", 0)
    /**
     * Unlike the other getters this one writes: a missing entry is created empty and stored, so
     * later reads and edits share that one Bundle.
     */
    val deepLinkParams: Bundle get() = b.getBundle("deepLinkParams") ?: Bundle().also { b.putBundle("deepLinkParams", it) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = SavingPlanActivityArgs(bundle)
    }
}

/** Safe Args: the actions of SavingPlanActivity's graph. */
object SavingPlanNavDirections {
    /**
     * The redirection is stored under the key type, not redirection; both values may be null.
     */
    fun actionSavingPlanToNeoSavingPlanDetailsFragment(redirection: String? = null, planId: String? = null) =
        Directions(R.id.savingPlanDetailsFragment, bundleOf("type" to redirection, "planId" to planId))

    fun actionSavingPlanToSavingPlanFeed(productId: String?, status: String?, jwtToken: String?, undoStat: String?,
                                         openSavingPlanFeed: String?, fromDeepLink: Boolean, againMyInvestment: Boolean) =
        Directions(R.id.savingPlanFeedFragment, bundleOf("productId" to productId, "status" to status, "jwtToken" to jwtToken,
            "undoStat" to undoStat, "openSavingPlanFeed" to openSavingPlanFeed, "fromDeepLink" to fromDeepLink, "againMyInvestment" to againMyInvestment))

    /** RD and MF plans open in the plan details too, with the add-money prompt. */
    fun actionSavingPlanToRdSavingPlanDetailsFragment(showAddMoneyDialog: Boolean, id: String?) =
        Directions(R.id.savingPlanDetailsFragment, bundleOf("type" to if (showAddMoneyDialog) "add_money" else null, "planId" to id))

    /**
     * Mutual-fund plans reuse the RD action, so (true, "7") gives the same details screen with
     * type add_money and planId 7, and false leaves type null.
     */
    fun actionSavingPlanToMfSavingPlanDetailsFragment(showAddMoneyDialog: Boolean, id: String?) =
        actionSavingPlanToRdSavingPlanDetailsFragment(showAddMoneyDialog, id)

    /** Into the create flow (its nested graph), once a category is chosen. */
    fun actionSavingPlanToSavingPlanListFragment(isEditMode: Boolean, openActive: Boolean, showFeed: Boolean, showCreateScreen: Boolean,
                                                 showPlanComment: Boolean, showPlanDetail: Boolean, showViewSavingPlan: Boolean,
                                                 showActiveTab: Boolean, showPlan: Boolean, initialTab: Int) =
        Directions(R.id.create_saving_plan, bundleOf("isEditing" to isEditMode, "openActive" to openActive, "initialTab" to initialTab))

    // The plan details screen's actions.
    fun actionToAutoSave() = Directions(R.id.editAutoSaveDetailsFragment)
    /**
     * Same destination as the no-argument overload above, which passes no bundle.
     */
    fun actionToAutoSave(type: String?, planId: String?) = Directions(R.id.editAutoSaveDetailsFragment, bundleOf("type" to type, "planId" to planId))
    /**
     * Bundle keys differ from parameter names here: frequency is stored as autoSaveType and date
     * as startDate, so the destination must read those keys.
     */
    fun actionToAutoSaveSetup(amount: String, frequency: String, date: String, fromBanner: Boolean, planName: String?,
                              launchedStandalone: Boolean, mandate: Any?) = Directions(R.id.autoSaveUpiListFragment,
        bundleOf("amount" to amount, "autoSaveType" to frequency, "startDate" to date, "planName" to planName, "launchedStandalone" to launchedStandalone))
    fun actionToEditPlan() = Directions(R.id.editPlanDetailsFragment)
    fun actionToEditMutualFundPlan() = Directions(R.id.editMutualFundDetailsFragment)
    /**
     * Savings withdrawals and the two mutual-fund withdrawal paths go to three separate screens
     * with no arguments; the caller picks which one.
     */
    fun actionToWithdraw() = Directions(R.id.withdrawalAmountFragment)
    fun actionToWithdrawMutualFund() = Directions(R.id.instantWithdrawMutualFundsFragment)
    fun actionToWithdrawPendingMutualFund() = Directions(R.id.normalWithdrawMutualFundsFragment)
    fun actionToClosePlan() = Directions(R.id.closeSavingPlanReasonsFragment)
    fun actionToCloseMutualFundPlan() = Directions(R.id.closeMutualFundsSavingFragment)
    /**
     * Shares the auto-save list screen with actionToAutoSaveSetup but sets only amount, which
     * defaults to "0".
     */
    fun actionToMutualFundAutoSave(amount: String = "0") = Directions(R.id.autoSaveUpiListFragment, bundleOf("amount" to amount))
    fun actionToDisableAutoSave() = Directions(R.id.disableAutoSaveFragment)
    fun actionToMutualFundAddMoney(isStandalone: Boolean, initialAmount: String) =
        Directions(R.id.addMoneyMutualFundsFragment, bundleOf("isStandalone" to isStandalone, "initialAmount" to initialAmount))
    /**
     * presetAmount travels as a string, not a number.
     */
    fun actionToAddMoney(isAddMoney: Boolean, presetAmount: String) =
        Directions(R.id.addFundsFragment, bundleOf("isAddMoney" to isAddMoney, "presetAmount" to presetAmount))
    fun actionToActivatePlan(mode: String) = Directions(R.id.activateSavingPlanFragment, bundleOf("mode" to mode))
}
