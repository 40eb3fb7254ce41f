/*
 * Fragment getters for the saving plan list: the toolbar, the pager with its tab strip and the
 * create button. Each is found on every read through requireView(), which throws when there is no
 * view.
 */
package kotlinx.android.synthetic.main.fragment_saving_plan_list

import ai.meltabex.android.R
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

val Fragment.toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)
val Fragment.savingPlanViewPager: ViewPager get() = requireView().findViewById(R.id.savingPlanViewPager)
val Fragment.savingPlanTabLayout: TabLayout get() = requireView().findViewById(R.id.savingPlanTabLayout)
val Fragment.fabCreatePlan: View get() = requireView().findViewById(R.id.fabCreatePlan)
