package app.shared.core.ui.plan

import ai.meltabex.android.R
import android.view.View
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

/** The data binding of fragment_duration_wallet_saving_plan. */
class DurationWalletSavingPlanBinding private constructor(root: View) : ViewDataBinding(root) {
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    val durationList: RecyclerView = root.findViewById(R.id.durationList)
    val customDurationLayout: View = root.findViewById(R.id.customDurationLayout)
    val saveButton: View = root.findViewById(R.id.saveButton)
    private var fragment: Fragment? = null

    fun setFragment(fragment: Fragment) { this.fragment = fragment }

    companion object {
        @JvmStatic
        fun bind(view: View) = DurationWalletSavingPlanBinding(view)
    }
}
