/*
 * Binds the duration screen of the wallet saving plan: views are looked up once from the root, and
 * setting planDetails stores the plan and refreshes the monthly-installment text from it.
 */
package app.shared.core.ui.plan

import ai.meltabex.android.R
import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.core.main.data.plan.PlanDetails

/** The data binding of fragment_duration_wallet_saving_plan. */
class DurationWalletSavingPlanBinding private constructor(root: View) : ViewDataBinding(root) {
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    val durationList: RecyclerView = root.findViewById(R.id.durationList)
    val customDurationLayout: View = root.findViewById(R.id.customDurationLayout)
    val saveButton: View = root.findViewById(R.id.saveButton)
    private val tvMonthlyAmount: TextView = root.findViewById(R.id.tvMonthlyAmount)
    private var fragment: Fragment? = null

    /** The plan being made: its monthly amount shows (nothing while no duration is chosen). */
    var planDetails: PlanDetails? = null
        set(value) {
            field = value
            // A monthly amount of "500" fills the monthly_installment string with it; a null plan,
            // a null amount or an empty amount sets the text to null, clearing it.
            tvMonthlyAmount.text = value?.monthlyAmount?.takeIf { it.isNotEmpty() }?.let { tvMonthlyAmount.context.getString(R.string.monthly_installment, it) }
        }

    /**
     * Only stores the fragment; the binding keeps it until it is replaced.
     */
    fun setFragment(fragment: Fragment) { this.fragment = fragment }

    companion object {
        @JvmStatic
        fun bind(view: View) = DurationWalletSavingPlanBinding(view)
    }
}
