/*
 * Makes up the spending-comparison screen. The base fragment inflates the layout that holds the
 * tabs and the pager. The pager adapter builds one CompareMonthsFragment per tab and passes a
 * month count and an optional category through its arguments. Each page observes the
 * activity-scoped HomeViewModel's budget history for that category and lists the first entries up
 * to its month count.
 */
package core.app.common.home.history

import ai.meltabex.android.R
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.data.model.BudgetMonth
import ai.meltabex.android.home.HomeViewModel
import ai.meltabex.android.home.RowAdapter
import ai.meltabex.android.util.formatCurrency
import ai.meltabex.android.util.observe
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

/** The compare screens: a pager (viewPager) under its tabs (tabLayout: last 3 and last 6 months). */
open class BaseCompareFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_compare, container, false)
}

/**
 * categoryName is only stored, since getItem passes only the id.
 */
class ComparePagerAdapter(private val tabCount: Int, val categoryId: Int?, val categoryName: String?, fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount() = tabCount

    override fun getItem(position: Int): Fragment = CompareMonthsFragment().apply {
        // Example: position 0 gets 3 months and any other position 6, so two tabs give 3 and 6. A
        // null category is stored as NO_CATEGORY because getInt cannot return null.
        arguments = bundleOf("months" to if (position == 0) 3 else 6, "categoryId" to (categoryId ?: NO_CATEGORY))
    }

    companion object {
        /**
         * Int.MIN_VALUE serves as the "all categories" marker, so no real category id may equal
         * it.
         */
        const val NO_CATEGORY = Int.MIN_VALUE
    }
}

/** What was spent each month against the budget. */
class CompareMonthsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_spending_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = RowAdapter<BudgetMonth> { m ->
            bind(m.month, "Spent ${m.spent.formatCurrency()}" + if (m.budget > 0) " of ${m.budget.formatCurrency()}" else "")
        }
        view.findViewById<RecyclerView>(R.id.rvCategories).adapter = adapter
        // The marker maps back to null, so a page built without a category asks for the overall
        // history.
        val category = requireArguments().getInt("categoryId").takeIf { it != ComparePagerAdapter.NO_CATEGORY }
        observe(ViewModelProvider(requireActivity()).get(HomeViewModel::class.java).budgetHistory(category)) { res ->
            res?.data?.let { adapter.submit(it.take(requireArguments().getInt("months"))) }
        }
    }
}
