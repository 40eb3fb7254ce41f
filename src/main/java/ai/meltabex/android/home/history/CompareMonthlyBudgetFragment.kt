/*
 * Sets the action bar title for a monthly budget comparison and fills the view's pager with a
 * ComparePagerAdapter that has no category, passing null for both category id and name.
 */
package ai.meltabex.android.home.history

import ai.meltabex.android.home.HomeActivity
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import ai.meltabex.android.ViewIds
import core.app.common.home.history.BaseCompareFragment
import core.app.common.home.history.ComparePagerAdapter
import com.google.android.material.tabs.TabLayout

class CompareMonthlyBudgetFragment : BaseCompareFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val supportActionBar = (requireActivity() as HomeActivity).supportActionBar
        supportActionBar?.title = "COMPARE MONTHLY BUDGET"

        val viewPager = requireView().findViewById<ViewPager>(ViewIds.viewPager)
        val tabLayout = requireView().findViewById<TabLayout>(ViewIds.tabLayout)
        // The page count is the tab layout's tab count at this moment, so a layout with no tabs
        // gives the adapter zero; the child fragment manager ties the pages to this fragment.
        val adapter = ComparePagerAdapter(
            tabLayout.tabCount,
            categoryId = null,
            categoryName = null,
            fragmentManager = childFragmentManager
        )
        viewPager.adapter = adapter
    }
}
