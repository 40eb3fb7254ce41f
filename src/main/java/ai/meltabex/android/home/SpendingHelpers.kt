/*
 * Glue for the home spending screens: the chart's data holder, the two-page pager and its page
 * fragment, and the observers and result handlers that feed SMS-sync and summary results back into
 * HomeSpendingFragment. Each page fragment reads the activity-scoped HomeViewModel, so both pages
 * see the same spending data. The handlers turn a successful Resource into calls on the fragment
 * (updateChart, updateSuccessState, requestSmsUpdate, resetSmsState). A failure becomes a toast,
 * and summary and budget failures are also written as the chart's no-data text.
 */
package ai.meltabex.android.home

import ai.meltabex.android.R
import ai.meltabex.android.data.model.CategoryAggregate
import ai.meltabex.android.data.model.SpendingSummary
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.data.smsstatistics.SmsReadStatisticsResponse
import ai.meltabex.android.data.state.SummaryState
import ai.meltabex.android.util.formatCurrency
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.visibleOrGone
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.components.MarkerView
import java.io.Serializable

object SummarySealedData {
    /** The spending chart: the running total per day ([points]) against the [budget]. */
    class ChartDetails(var budget: Double, val points: List<SpendingSummary.Point>, val title: String)
}

/** The chart's marker: the highlighted day and its running total. */
class CustomMarkerView(context: Context?, layoutRes: Int) : MarkerView(context, layoutRes)

/** The spending tab's pages: 0 the month against the budget, 1 the categories. */
class HomePagerAdapter(private val tabCount: Int, fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount() = tabCount
    /**
     * Each call builds a fresh page whose only argument is its index, stored under "page", the key
     * SpendingPageFragment reads back.
     */
    override fun getItem(position: Int): Fragment = SpendingPageFragment().apply { arguments = bundleOf("page" to position) }
}

/**
 * One page of the spending tab: page 1 shows the category list, and any other index hides it,
 * leaving only the spent line.
 */
class SpendingPageFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_spending_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Scoped to the activity, so this page shares the HomeViewModel and its spending LiveData
        // with the other page and the home fragment.
        val vm = ViewModelProvider(requireActivity()).get(HomeViewModel::class.java)
        val categories = requireArguments().getInt("page") == 1
        val text = view.findViewById<TextView>(R.id.tvSpent)
        // The row click reads this var when tapped, so a tap passes the latest category list
        // delivered by onSuccess, not the list held when the row was bound.
        var all = emptyList<CategoryAggregate>()
        val adapter = RowAdapter<CategoryAggregate> { c ->
            bind(c.name, c.totalSpent.formatCurrency())
            itemView.setOnClickListener { openCategory(c, all) }
        }
        view.findViewById<RecyclerView>(R.id.rvCategories).apply { this.adapter = adapter; visibleOrGone(categories) }
        observe(vm.spendingLiveData()) { res ->
            res?.handle(object : Resource.Handler<SpendingSummary> {
                override fun onSuccess(data: SpendingSummary) {
                    // With a budget above zero the line reads spent-of-budget, e.g. a total of
                    // 1200 and a budget of 5000 fill its two slots; a budget of 0 or less falls
                    // back to spent-this-month.
                    text.text = if (data.budget > 0) getString(R.string.spent_of_budget, data.totalAmount.formatCurrency(), data.budget.formatCurrency())
                    else getString(R.string.spent_this_month, data.totalAmount.formatCurrency())
                    all = data.categories
                    adapter.submit(all)
                }
            })
        }
    }

    /**
     * A categoryId of -1 marks the uncategorised bucket. That screen also gets every category,
     * rebuilt as Category objects in an ArrayList so the bundle can hold it as Serializable; any
     * other id opens the category's details.
     */
    private fun openCategory(c: CategoryAggregate, all: List<CategoryAggregate>) {
        val nav = NavHostFragment.findNavController(this)
        if (c.categoryId == -1) nav.navigate(R.id.fragmentUncategorisedSpend, bundleOf("key_category" to c,
            "key_category_list" to ArrayList(all.map { ai.meltabex.android.data.model.Category(it.categoryId, it.name, it.imageUrl) }) as Serializable))
        else nav.navigate(R.id.fragmentCategoryDetails, bundleOf("key_category" to c))
    }
}

/** The SMS sync: the reading banner shows while it runs; a failure is shown. */
class SmsStateObserver(private val fragment: HomeSpendingFragment) : Observer<Resource<SmsReadStatisticsResponse>?> {
    /**
     * LOADING shows the banner, ERROR toasts the message and SUCCESS asks the fragment for an SMS
     * update. A null resource hides the banner and does nothing else.
     */
    override fun onChanged(res: Resource<SmsReadStatisticsResponse>?) {
        // The fragment may have no view when this fires, so the banner can be null.
        val banner = fragment.view?.findViewById<View>(R.id.layoutReadingSmsSpending)
        banner.visibleOrGone(res?.status == Resource.Status.LOADING)
        if (res?.status == Resource.Status.ERROR) Toast.makeText(fragment.requireContext(), res.message, Toast.LENGTH_LONG).show()
        if (res?.status == Resource.Status.SUCCESS) fragment.requestSmsUpdate()
    }
}

/** Once the server has read every SMS sent, the kept ones are dropped. */
class SmsWatchObserver(private val fragment: HomeSpendingFragment) : Observer<SmsReadStatisticsResponse?> {
    override fun onChanged(status: SmsReadStatisticsResponse?) {
        // Only a status whose processing is completed resets the SMS state; null or false leaves
        // it.
        if (status?.isProcessingCompleted == true) fragment.resetSmsState()
    }
}

class RecommendationObserver(private val vm: HomeViewModel, private val fragment: HomeSpendingFragment) : Observer<Boolean> {
    override fun onChanged(has: Boolean?) = fragment.setRecommendationVisible(!vm.hasRecommendations())
}

/** A failed load is shown on the chart. */
private fun HomeSpendingFragment.showError(message: String) {
    view?.findViewById<com.github.mikephil.charting.charts.LineChart>(R.id.chart1)?.setNoDataText(message)
    Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
}

/**
 * Stores the chart details on the fragment before drawing them, then passes the whole summary
 * state on to updateSuccessState with no spending summary.
 */
class SummaryResultHandler(private val fragment: HomeSpendingFragment) : Resource.Handler<SummaryState> {
    override fun onSuccess(data: SummaryState) {
        val chart = SummarySealedData.ChartDetails(data.summary.budget, data.summary.points, data.summary.month)
        fragment.chartDetails = chart
        fragment.updateChart(chart)
        fragment.updateSuccessState(false, data, null, false)
    }

    override fun onError(message: String) = fragment.showError(message)
}

class SpendingResultHandler(private val fragment: HomeSpendingFragment) : Resource.Handler<SpendingSummary> {
    override fun onSuccess(data: SpendingSummary) = fragment.updateSuccessState(false, null, data, false)
}

/**
 * The same as SpendingResultHandler except that the last flag is set and failures also go to the
 * chart and a toast.
 */
class BudgetResultHandler(private val fragment: HomeSpendingFragment) : Resource.Handler<SpendingSummary> {
    override fun onSuccess(data: SpendingSummary) = fragment.updateSuccessState(false, null, data, true)

    override fun onError(message: String) = fragment.showError(message)
}
