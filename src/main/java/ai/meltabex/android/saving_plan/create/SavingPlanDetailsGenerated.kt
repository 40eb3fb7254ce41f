package ai.meltabex.android.saving_plan.create

import ai.meltabex.android.R
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import android.os.Bundle
import android.view.View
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

/** The data binding of fragment_saving_plan_details. */
class FragmentSavingPlanDetailsBinding private constructor(root: View) : ViewDataBinding(root) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    var fragment: SavingPlanDetailsFragment? = null
    var viewModel: SavingPlanViewModel? = null

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentSavingPlanDetailsBinding(view)
    }
}
