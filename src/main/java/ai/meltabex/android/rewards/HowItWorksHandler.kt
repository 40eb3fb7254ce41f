/*
 * Fills the how-it-works text from a loaded list of steps, numbering each from 1; a failed load
 * shows its message in a toast.
 */
package ai.meltabex.android.rewards

import ai.meltabex.android.R
import ai.meltabex.android.data.network.Resource
import android.widget.TextView
import android.widget.Toast

/** Lists the steps of how the tab's rewards are earned. */
class HowItWorksHandler(private val fragment: RewardsHowitWorksFragment) : Resource.Handler<Any?> {
    override fun onSuccess(data: Any?) {
        // For example, steps A and B become "1. A" and "2. B" on separate lines.
        fragment.requireView().findViewById<TextView>(R.id.tvHowItWorks).text =
            (data as List<*>).mapIndexed { i, step -> "${i + 1}. $step" }.joinToString("\n")
    }

    override fun onError(message: String) = Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_LONG).show()
}
