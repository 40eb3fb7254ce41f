package ai.meltabex.android.saving_plan.create

import ai.meltabex.android.R
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.saving_plan.summary
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.navigation.NavArgs

/** Safe Args of SavingPlanDetailsFragment. */
class SavingPlanDetailsFragmentArgs(private val b: Bundle) : NavArgs {
    val type: String? get() = b.getString("type")
    val plan: NeoSavingPlanResponse? get() = b.getParcelable("plan")
    val planId: String? get() = b.getString("planId")

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = SavingPlanDetailsFragmentArgs(bundle)
    }
}

/** The data binding of fragment_saving_plan_details (the plan details and the wallet's plan details). */
class FragmentSavingPlanDetailsBinding private constructor(root: View) : ViewDataBinding(root) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    private val tvPlanSummary: TextView = root.findViewById(R.id.tvPlanSummary)
    var fragment: SavingPlanDetailsFragment? = null

    /** With a lifecycle owner set (the wallet's plan details), the selected plan's name, balance and target, kept up to date. */
    var viewModel: SavingPlanViewModel? = null
        set(value) {
            field = value
            val owner = lifecycleOwner ?: return
            tvPlanSummary.text = value?.selectedPlan()?.summary()
            value?.planSummary()?.observe(owner) { rs -> rs?.data?.let { tvPlanSummary.text = it.summary() } }
        }

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentSavingPlanDetailsBinding(view)
    }
}
