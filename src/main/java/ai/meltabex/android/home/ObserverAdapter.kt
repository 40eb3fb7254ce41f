/*
 * Connects three HomeViewModel LiveData streams to HomeActivity, with the index given at
 * construction choosing the action run on every change. Each branch ignores null values, acts on
 * the activity's views or navigation, and then calls reset on that same stream. It reaches into
 * the activity's public view model and views, so it works only once the activity's content view is
 * set.
 */
package ai.meltabex.android.home

import ai.meltabex.android.R
import android.graphics.Color
import androidx.lifecycle.Observer
import ai.meltabex.android.util.navHostFragment
import ai.meltabex.android.util.reset
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Only indexes 0, 1 and 2 are handled; any other index throws on the first non-null or null change.
 */
internal class ObserverAdapter<T>(
    private val index: Int,
    private val activity: ai.meltabex.android.home.HomeActivity
) : Observer<T> {

    override fun onChanged(value: T?) {
        when (index) {
            0 -> value?.let {
                activity.selectTab(it as Int)
                activity._homeViewModel.selectTabEvent().reset()
            }
            1 -> value?.let {
                // A non-zero count shows a numberless badge on the saving tab, with its background
                // and text colours set, and zero removes the badge. The count is never displayed,
                // so 3 and 1 look the same.
                if (it as Int != 0) {
                    val badge = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)
                        .getOrCreateBadge(R.id.navSaving)
                    badge.setBackgroundColor(Color.parseColor("#F77575"))
                    val badge2 = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)
                        .getOrCreateBadge(R.id.navSaving)
                    badge2.setBadgeTextColor(Color.parseColor("#FFFFFF"))
                    activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)
                        .getOrCreateBadge(R.id.navSaving).setContentDescriptionNumberless("")
                } else {
                    activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).removeBadge(
                        R.id.navSaving
                    )
                }
                activity._homeViewModel.savingBadgeCount().reset()
            }
            // The set-budget screen opens over the current screen; its close goes back there.
            2 -> value?.let {
                // The nav controller is looked up on every change rather than cached.
                activity.navHostFragment(R.id.mainNavigationFragment).navigate(R.id.fragmentSetBudget)
                activity._homeViewModel.setBudgetRequest().reset()
            }
            else -> throw NullPointerException()
        }
    }
}
