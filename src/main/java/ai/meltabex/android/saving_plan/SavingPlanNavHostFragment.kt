package ai.meltabex.android.saving_plan

import ai.meltabex.android.R
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.navigation.NavDirections
import androidx.navigation.fragment.NavHostFragment

/** SavingPlanActivity's nav host: its graph starts with the activity's extras (SavingPlanActivityArgs). */
class SavingPlanNavHostFragment : NavHostFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        arguments = create(R.navigation.saving_plan, requireActivity().intent.extras).arguments
        super.onCreate(savedInstanceState)
    }
}

/** A navigation to [destinationId] with [args] (what Safe Args would generate). */
class Directions(private val destinationId: Int, private val args: Bundle = Bundle()) : NavDirections {
    override fun getActionId() = destinationId
    override fun getArguments() = args
}

/** Shows a request's error in [view]; hides it otherwise. */
fun <T> Resource<T>?.showErrorIn(view: TextView) {
    view.text = if (this?.status == Resource.Status.ERROR) message else ""
    view.visibility = if (view.text.isEmpty()) View.GONE else View.VISIBLE
}

/** "₹1,234" */
fun Number.asRupee() = "₹" + String.format("%,d", toLong())

fun NeoSavingPlanResponse.summary() = "$neoSavingPlanName\n${neoSavingPlanBalance.asRupee()} / ${targetAmount.asRupee()}"
