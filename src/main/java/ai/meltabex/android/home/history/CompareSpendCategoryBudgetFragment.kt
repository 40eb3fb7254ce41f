/*
 * Builds a comparison screen for one spend category. The category arrives as a serialized
 * argument, its name sets the action bar title, and its id and name go to a ComparePagerAdapter
 * whose page count comes from the tab layout.
 */
package ai.meltabex.android.home.history

import ai.meltabex.android.home.HomeActivity
import android.annotation.SuppressLint
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import ai.meltabex.android.ViewIds
import core.app.common.home.history.BaseCompareFragment
import core.app.common.home.history.ComparePagerAdapter
import ai.meltabex.android.data.model.CategoryAggregate
import com.google.android.material.tabs.TabLayout

class CompareSpendCategoryBudgetFragment : BaseCompareFragment() {
    private lateinit var aggregation: CategoryAggregate

    @SuppressLint("DefaultLocale")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A missing or null "key_category" argument returns early, leaving the title and pager
        // untouched; a value of another type makes the cast throw ClassCastException.
        aggregation = arguments?.getSerializable("key_category") as CategoryAggregate? ?: return

        val supportActionBar = (requireActivity() as HomeActivity).supportActionBar
        // toUpperCase here uses the default locale, which is why the DefaultLocale lint check is
        // suppressed; a name "Food" gives "COMPARE SPENDS UNDER FOOD".
        supportActionBar?.title = "COMPARE SPENDS UNDER ${aggregation.name.toUpperCase()}"

        val viewPager = requireView().findViewById<ViewPager>(ViewIds.viewPager)
        val tabLayout = requireView().findViewById<TabLayout>(ViewIds.tabLayout)
        // Unlike the monthly screen, the adapter gets a real category id and name, so its pages
        // are limited to this category.
        val adapter = ComparePagerAdapter(
            tabLayout.tabCount,
            categoryId = aggregation.categoryId,
            categoryName = aggregation.name,
            fragmentManager = childFragmentManager
        )
        viewPager.adapter = adapter
    }
}
