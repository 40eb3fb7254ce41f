/*
 * Fragment getters for the spending home screen: its chart, pager, tabs, blog list, buttons and
 * status panels. Two kinds are mixed: the layout-level panels are nullable and read through view?,
 * while the widgets go through requireView(). Each read repeats the lookup.
 */
package kotlinx.android.synthetic.main.fragment_home_spending

import ai.meltabex.android.R
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.tabs.TabLayout

/**
 * These nullable getters return null when the fragment has no view yet or any more, and also when
 * the id is not in the view. Callers must handle null, for example in callbacks that run after
 * onDestroyView.
 */
val Fragment.layoutMain: View? get() = view?.findViewById(R.id.layoutMain)
val Fragment.imageView91: View? get() = view?.findViewById(R.id.imageView91)
val Fragment.ivChart: View? get() = view?.findViewById(R.id.ivChart)
val Fragment.readingSmsAnimation: View? get() = view?.findViewById(R.id.readingSmsAnimation)
val Fragment.layoutBlogs: View? get() = view?.findViewById(R.id.layoutBlogs)
val Fragment.layoutReadingSmsSpending: View? get() = view?.findViewById(R.id.layoutReadingSmsSpending)
val Fragment.layoutSmsAnalysisComplete: View? get() = view?.findViewById(R.id.layoutSmsAnalysisComplete)
val Fragment.noSmsPermissionPage: View? get() = view?.findViewById(R.id.noSmsPermissionPage)
val Fragment.layout_assessment: View? get() = view?.findViewById(R.id.layout_assessment)
val Fragment.successLayout: View? get() = view?.findViewById(R.id.successLayout)
/**
 * From here on, the getters use requireView() and throw IllegalStateException when there is no
 * view. Their non-null types also require the id to exist.
 */
val Fragment.chart1: LineChart get() = requireView().findViewById(R.id.chart1)
val Fragment.toolbar: Toolbar get() = requireView().findViewById(R.id.toolbar)
/**
 * This is the androidx.viewpager ViewPager, not ViewPager2.
 */
val Fragment.viewPager: ViewPager get() = requireView().findViewById(R.id.viewPager)
val Fragment.tabLayout: TabLayout get() = requireView().findViewById(R.id.tabLayout)
val Fragment.tvCompare: TextView get() = requireView().findViewById(R.id.tvCompare)
val Fragment.btnTakeMeToDashboard: Button get() = requireView().findViewById(R.id.btnTakeMeToDashboard)
val Fragment.btnCheckPersonalizedRecommendation: Button get() = requireView().findViewById(R.id.btnCheckPersonalizedRecommendation)
val Fragment.btnCheckoutSavingPlan: Button get() = requireView().findViewById(R.id.btnCheckoutSavingPlan)
val Fragment.btnGetPersonalizedRecommendations: Button get() = requireView().findViewById(R.id.btnGetPersonalizedRecommendations)
val Fragment.rvBlogs: RecyclerView get() = requireView().findViewById(R.id.rvBlogs)
val Fragment.tvStatusSuccessMessage: TextView get() = requireView().findViewById(R.id.tvStatusSuccessMessage)
val Fragment.tvStatusSuccessDesc: TextView get() = requireView().findViewById(R.id.tvStatusSuccessDesc)
