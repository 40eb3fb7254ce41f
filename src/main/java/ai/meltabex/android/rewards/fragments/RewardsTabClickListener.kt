/*
 * Turns a fixed index into one action on a RewardsHomeFragment: index 0 finishes the activity, 1
 * to 3 select a tab and log an analytics event, and 4 opens the how-it-works screen.
 */
package ai.meltabex.android.rewards.fragments

import ai.meltabex.android.R

import android.view.View

import org.json.JSONObject

// 0: back, 1-3: reward tabs, 4: how-it-works screen
class RewardsTabClickListener(val index: Int, val fragment: Any) : View.OnClickListener {
    /**
     * The fragment is held as Any and cast on each click, so passing any other type fails with
     * ClassCastException.
     */
    override fun onClick(view: View?) {
        when (index) {
            1 -> {
                (fragment as RewardsHomeFragment).apply {
                    selectTab(1)
                    eventTracker().trackEvent("Spending Rewards clicked", JSONObject())
                }
            }
            2 -> {
                (fragment as RewardsHomeFragment).apply {
                    selectTab(2)
                    eventTracker().trackEvent("Saving Rewards Clicked", JSONObject())
                }
            }
            3 -> {
                (fragment as RewardsHomeFragment).apply {
                    // Index 3 is the wellness card, which is tab 0 in selectTab.
                    selectTab(0)
                    eventTracker().trackEvent("Wellness Rewards clicked", JSONObject())
                }
            }
            0 -> {
                (fragment as RewardsHomeFragment).apply {
                    this.requireActivity()?.supportFinishAfterTransition()
                }
            }
            4 -> {
                (fragment as RewardsHomeFragment).apply {
                    navController().navigate(R.id.rewardsHowitWorksFragment, null, null)
                }
            }
            else -> throw NullPointerException()
        }
    }
}
