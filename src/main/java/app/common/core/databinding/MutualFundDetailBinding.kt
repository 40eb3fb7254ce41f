/*
 * Binds the mutual-fund detail screen, exposing its toolbar and filling one details text from the
 * view model's current plan each time a view model is assigned.
 */
package app.common.core.databinding

import ai.meltabex.android.R
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding

/** The data binding of fragment_mutual_fund_detail: the plan's scheme, units and value. */
class MutualFundDetailBinding private constructor(root: View) : ViewDataBinding(root) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    /**
     * Written only by the viewModel setter.
     */
    private val tvDetails: TextView = root.findViewById(R.id.tvDetails)
    var viewModel: SavingPlanViewModel? = null
        set(value) {
            field = value
            // The text is built once per assignment and does not follow later plan changes; a null
            // view model or plan gives an empty string, and a null scheme leaves the first line
            // blank.
            tvDetails.text = value?.savingPlanResponse?.run {
                "${schemeDetails?.schName.orEmpty()}\nUnits: $balanceUnits\nNAV: $currentNav\nCurrent value: ₹$currentValue"
            }.orEmpty()
        }

    companion object {
        @JvmStatic
        fun bind(view: View) = MutualFundDetailBinding(view)
    }
}
