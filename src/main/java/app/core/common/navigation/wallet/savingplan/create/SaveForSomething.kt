package app.core.common.navigation.wallet.savingplan.create

import ai.meltabex.android.R
import ai.meltabex.android.data.neo_saving_plan.SavingCategory
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.saving_plan.Directions
import app.shared.core.feature.adapter.CategoryAdapter

/** Safe Args: the goal step's next step, the amount. */
object GoalNavAction {
    fun actionViewCategory() = Directions(R.id.amountWalletSavingPlanFragment)
}

/** Safe Args: the amount step's next step, the duration. */
object AmountNavAction {
    fun actionViewAmount() = Directions(R.id.durationWalletSavingPlanFragment)
}

/** The goal categories loaded: the adapter lists them. */
class CategoryAdapterListener(private val adapter: CategoryAdapter) : Resource.Handler<List<SavingCategory>> {
    override fun onSuccess(data: List<SavingCategory>) = adapter.setItems(data)
}
