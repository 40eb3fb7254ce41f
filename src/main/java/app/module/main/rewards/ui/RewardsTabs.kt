/*
 * One rewards tab per reward type. Each subclass passes its type string, and when its view is
 * created the tab asks the activity-scoped RewardsViewModel to load that type. The tab then
 * rebuilds its list from rewardsResource whenever a result carries data. The view model comes from
 * the activity, so every tab observes the same rewardsResource. The two callbacks at the end
 * ignore success and show a failed load's message as a long toast.
 */
package app.module.main.rewards.ui

import ai.meltabex.android.R
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.rewards.fragments.RewardsHomeFragment
import ai.meltabex.android.rewards.viewmodels.RewardsViewModel
import ai.meltabex.android.util.toRupee
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/** One rewards tab: the [type]'s message, its rewards to claim (Claim opens the UPI step) and those claimed. */
abstract class RewardsTabFragment(private val type: String) : Fragment(R.layout.fragment_rewards_tab) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewModel = ViewModelProvider(requireActivity()).get(RewardsViewModel::class.java)
        viewModel.loadRewards(type)
        // A result without data, such as one still loading or one that failed, leaves the list as
        // it was.
        viewModel.rewardsResource().observe(viewLifecycleOwner) { resource ->
            val rewards = resource?.data ?: return@observe
            view.findViewById<TextView>(R.id.tvRewardsMessage).text = rewards.displayMessage
            val list = view.findViewById<LinearLayout>(R.id.llRewards)
            // The list is cleared on each emission so rows do not pile up. Rewards that can be
            // claimed come first as Claim buttons, and claimed ones follow as plain text.
            list.removeAllViews()
            rewards.eligibleRewards.forEach { reward ->
                list.addView(Button(context).apply {
                    text = "Claim ${reward.amount.toRupee()}: ${reward.cashbackText}"
                    // Each button captures its own reward, so a tap claims exactly that one.
                    setOnClickListener { viewModel.claim(reward) }
                })
            }
            rewards.claimedRewards.forEach { list.addView(TextView(context).apply { text = "Claimed ${it.amount.toRupee()}: ${it.cashbackText}" }) }
        }
    }
}

class WellnessRewardsFragment : RewardsTabFragment("WELLNESS")

class SpendingRewardsFragment : RewardsTabFragment("SPENDING")

class SavingsRewardsFragment : RewardsTabFragment("SAVING")

/** A failed load of the tab's rewards is told. */
class RewardsResourceCallback(private val fragment: RewardsHomeFragment) : Resource.Handler<Any?> {
    /**
     * Success needs no action here; only a failure is shown.
     */
    override fun onSuccess(data: Any?) {}

    override fun onError(message: String) = Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_LONG).show()
}

/** A failed load of the header (the user's score and totals) is told. */
class StatusResourceCallback(private val fragment: RewardsHomeFragment) : Resource.Handler<Any?> {
    override fun onSuccess(data: Any?) {}

    override fun onError(message: String) = Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_LONG).show()
}
