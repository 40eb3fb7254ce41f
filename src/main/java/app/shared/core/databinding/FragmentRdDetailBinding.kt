/*
 * Binding for fragment_rd_detail. setPlan fills the name line from the plan's summary() and fills
 * a three-line details block. The toolbar, the show-more text and the details container are
 * exposed for the screen to wire up.
 */
package app.shared.core.databinding

import ai.meltabex.android.R
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.saving_plan.summary
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding

/** The data binding of fragment_rd_detail: the plan's summary and its more details. */
class FragmentRdDetailBinding private constructor(root: View) : ViewDataBinding(root) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val layoutMoreDetails: View = root.findViewById(R.id.layoutMoreDetails)
    val tvShowMore: TextView = root.findViewById(R.id.tvShowMore)
    private val tvPlanName: TextView = root.findViewById(R.id.tvPlanName)
    private val tvMoreDetails: TextView = root.findViewById(R.id.tvMoreDetails)

    fun setPlan(plan: NeoSavingPlanResponse) {
        tvPlanName.text = plan.summary()
        // There is one line each for maturity, interest and status, and a missing value prints as
        // empty, so a null roi gives "Interest: %".
        tvMoreDetails.text = "Maturity: ${plan.maturityDate.orEmpty()}\nInterest: ${plan.roi.orEmpty()}%\nStatus: ${plan.status.orEmpty()}"
    }

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentRdDetailBinding(view)
    }
}
