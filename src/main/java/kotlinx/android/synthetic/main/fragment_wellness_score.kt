/*
 * Getters for the wellness score pager and tabs. They share ids with the saving plan list's
 * getters but live in their own package.
 */
package kotlinx.android.synthetic.main.fragment_wellness_score

import ai.meltabex.android.R
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

val Fragment.savingPlanViewPager: ViewPager get() = requireView().findViewById(R.id.savingPlanViewPager)
val Fragment.savingPlanTabLayout: TabLayout get() = requireView().findViewById(R.id.savingPlanTabLayout)
