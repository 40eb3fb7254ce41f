/*
 * Binding for fragment_plan_created_and_calculator, which finds the plan summary, header, amount
 * and duration texts and the Next button once at construction. The projection-tab list also gets
 * its layout manager here, so the screen only has to set an adapter.
 */
package app.shared.core.databinding

import ai.meltabex.android.R
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** The data binding of fragment_plan_created_and_calculator: the plan summary, the projection tabs, Next. */
class FragmentPlanCreatedAndCalculatorBinding private constructor(root: View) : ViewDataBinding(root) {
    /**
     * The horizontal, non-reversed manager is set while the field initializes, so tabs run left to
     * right before any caller can use the list.
     */
    val recyclerViewProjectionTabs: RecyclerView = root.findViewById<RecyclerView>(R.id.recyclerViewProjectionTabs).apply {
        layoutManager = LinearLayoutManager(root.context, LinearLayoutManager.HORIZONTAL, false)
    }
    val textViewTargetAmount: TextView = root.findViewById(R.id.textViewTargetAmount)
    val textViewPlanDuration: TextView = root.findViewById(R.id.textViewPlanDuration)
    val layoutPlanSummary: View = root.findViewById(R.id.layoutPlanSummary)
    val layoutPlanHeader: View = root.findViewById(R.id.layoutPlanHeader)
    val buttonNext: Button = root.findViewById(R.id.buttonNext)

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentPlanCreatedAndCalculatorBinding(view)
    }
}
