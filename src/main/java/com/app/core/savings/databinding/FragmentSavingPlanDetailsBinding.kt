package com.app.core.savings.databinding

import ai.meltabex.android.R
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.saving_plan.summary
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding

/** The data binding of fragment_saving_plan_details: the plan's name, balance and target, kept up to date. */
class FragmentSavingPlanDetailsBinding private constructor(root: View) : ViewDataBinding(root) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    private val tvPlanSummary: TextView = root.findViewById(R.id.tvPlanSummary)

    var viewModel: SavingPlanViewModel? = null
        set(value) {
            field = value
            tvPlanSummary.text = value?.selectedPlan()?.summary()
            value?.planSummary()?.observe(lifecycleOwner!!) { rs -> rs?.data?.let { tvPlanSummary.text = it.summary() } }
        }

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentSavingPlanDetailsBinding(view)
    }
}
