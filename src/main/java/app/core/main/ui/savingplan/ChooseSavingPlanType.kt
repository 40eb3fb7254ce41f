package app.core.main.ui.savingplan

import ai.meltabex.android.R
import ai.meltabex.android.saving_plan.Directions
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.databinding.ViewDataBinding
import androidx.navigation.NavArgs

/** The data binding of fragment_choose_saving_plan_type. */
class ChooseSavingPlanTypeBinding private constructor(root: View) : ViewDataBinding(root) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val follow: View = root.findViewById(R.id.follow)
    val cvFinancialFreedomPlan: View = root.findViewById(R.id.cvFinancialFreedomPlan)
    val cvCustomPlan: View = root.findViewById(R.id.cvCustomPlan)
    var viewModel: SavingPlanViewModel? = null
    // The wallet's version of the screen: its first option is the financial freedom plan.
    val firstOptionButton get() = cvFinancialFreedomPlan
    val secondOptionButton get() = cvCustomPlan
    var fragment: androidx.fragment.app.Fragment? = null

    companion object {
        @JvmStatic
        fun bind(view: View) = ChooseSavingPlanTypeBinding(view)
    }
}

/** Safe Args of ChooseSavingPlanTypeFragment. */
class ChooseSavingPlanTypeFragmentArgs(private val b: Bundle) : NavArgs {
    val showPlanReview get() = b.getBoolean("showPlanReview")
    val showSavingGoal get() = b.getBoolean("showSavingGoal")
    val showPlanSelection get() = b.getBoolean("showPlanSelection")
    val showAutoSave get() = b.getBoolean("showAutoSave")
    val showRoundUp get() = b.getBoolean("showRoundUp")
    val isEditing get() = b.getBoolean("isEditing")
    val showPlanName get() = b.getBoolean("showPlanName")
    val fromOnboarding get() = b.getBoolean("fromOnboarding")
    val pathId get() = b.getInt("pathId")
    val investmentDetail get() = b.getParcelable<shared.app.main.data.plan.InvestmentDetail>("key_investment_detail")

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = ChooseSavingPlanTypeFragmentArgs(bundle)
    }
}

/** Safe Args: the actions of ChooseSavingPlanTypeFragment. */
object ChooseSavingPlanTypeDirections {
    private fun go(id: Int, vararg args: Pair<String, Any?>) = Directions(id, bundleOf(*args))
    fun actionToSelectSavingPath() = go(R.id.selectSavingPathFragment)
    fun actionToSavingCategories() = go(R.id.savingCategoryTypeFragment)
    fun actionToChooseCategory(fromOnboarding: Boolean) = go(R.id.savingCategoryTypeFragment, "fromOnboarding" to fromOnboarding)
    fun actionToSavingGoal(edit: Boolean) = go(R.id.savingCategoryTypeFragment, "isEditing" to edit)
    fun actionToPlanReview(edit: Boolean, investmentDetail: shared.app.main.data.plan.InvestmentDetail? = null) =
        go(R.id.planCreatedAndCalculatorFragment, "isEditing" to edit, "key_investment_detail" to investmentDetail)
    fun actionToAutoSave(edit: Boolean) = go(R.id.autoSaveDateFragment, "isEditing" to edit)
    fun actionToPlanSelection(pathId: Int?, edit: Boolean) = go(R.id.fragmentSelectSavingPath2, "key_path_id" to (pathId ?: 0), "isEditing" to edit)
    fun actionToRoundUp(edit: Boolean, isEditing: Boolean) = go(R.id.savingAmountFragment, "isEditing" to isEditing)
    fun actionToPlanAmount(edit: Boolean, fromOnboarding: Boolean) = go(R.id.savingAmountFragment, "isEditing" to edit)
    fun actionToPlanName(edit: Boolean, fromOnboarding: Boolean, name: String, image: String) = go(R.id.savingAmountFragment, "isEditing" to edit)
}
