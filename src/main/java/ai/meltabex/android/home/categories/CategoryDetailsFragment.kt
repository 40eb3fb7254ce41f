/*
 * Shows one spending category from the "key_category" argument, with its image, name and monthly
 * total, above a paged, swipe-to-refresh list of that category's transactions. The transactions
 * come from the activity-scoped HomeViewModel. loadTransactions swaps in a fresh LiveData and
 * observer on first setup, on each refresh and on each resume. Tapping a transaction opens
 * recategorisation. The compare link opens the monthly budget comparison for the same category
 * object.
 */
package ai.meltabex.android.home.categories

import ai.meltabex.android.R
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.data.model.CategoryAggregate
import ai.meltabex.android.data.model.Transactions
import ai.meltabex.android.home.HomeActivity
import ai.meltabex.android.home.HomeViewModel
import ai.meltabex.android.util.formatCurrency
import ai.meltabex.android.util.hide
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.setupActionBar
import ai.meltabex.android.util.show

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide

class CategoryDetailsFragment : BaseFragment() {
    /**
     * Set from the fragment arguments in onActivityCreated; loadTransactions and the compare click
     * both read it, so they depend on that argument being present.
     */
    private lateinit var aggregation: CategoryAggregate
    private lateinit var transactionPagedLiveData: LiveData<PagedList<Transactions.Transaction>>
    private lateinit var newHomeViewModel: HomeViewModel
    /**
     * Holds the observer attached to the current transactionPagedLiveData so the next load can
     * detach it; null before the first load.
     */
    private var transactionObserver: CategoryTransactionObserver? = null

    /**
     * Lazy, so the same adapter instance is reused each time the view is set up in this fragment.
     */
    private val spendAdapter: SpendsPagedListAdapter by lazy { SpendsPagedListAdapter() }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (requireActivity() as HomeActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar))
        // The empty-state text starts hidden; only the onEmpty callback in loadTransactions shows
        // it again.
        requireView().findViewById<TextView>(R.id.tvNoTransactionsAvailable).hide()
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(
            CategoryDetailsNavigateUpListener
        )

        (requireActivity() as AppCompatActivity).setupActionBar(findNavController())

        // Without a category argument the method returns here, so no adapter, refresh handler or
        // click listeners get set up.
        aggregation = arguments?.getSerializable("key_category") as CategoryAggregate? ?: run {
            // Nothing to show
            return
        }

        bindCategory(aggregation)

        // Watch for transactions in the related category
        val rvTransactions = requireView().findViewById<RecyclerView>(R.id.rvTransactions)
        rvTransactions.adapter = spendAdapter

        spendAdapter.onItemClick = {
            navController().navigate(R.id.fragmentRecategorizeTransaction,
            bundleOf("key_transaction" to it))
        }

        loadTransactions()

        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayoutTransactions)
            .setOnRefreshListener {
                loadTransactions()
            }

        requireView().findViewById<TextView>(R.id.tvCompare).setOnClickListener {
            navController().navigate(
                R.id.fragmentCompareMonthlySpendCategoryBudget,
                bundleOf(
                    "key_category" to aggregation
                )
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to the activity rather than this fragment, so other fragments of that activity
        // share this HomeViewModel. It is fetched before inflation so onActivityCreated can use
        // it.
        newHomeViewModel = ViewModelProviders.of(this.requireActivity()).get(HomeViewModel::class.java)

        return inflater.inflate(R.layout.fragment_category_details, container, false)
    }

    override fun onResume() {
        super.onResume()

        loadTransactions()
    }

    /**
     * Called from onActivityCreated, swipe refresh and onResume, so on first display it runs
     * twice; each call asks the view model for a new LiveData.
     */
    private fun loadTransactions() {
        val previousObserver = transactionObserver
        // The old observer must be detached before the field is reassigned, because afterwards the
        // old LiveData is unreachable and its observer would stay registered.
        if (previousObserver != null) transactionPagedLiveData.removeObserver(previousObserver)
        transactionPagedLiveData = newHomeViewModel.getTransactions(
            aggregation.categoryId,
            onEmpty@{
                // The callback can arrive after the view is destroyed, so it stops when there is
                // no view.
                val rootView = view ?: return@onEmpty
                rootView.findViewById<RecyclerView>(R.id.rvTransactions).hide()
                rootView.findViewById<TextView>(R.id.tvNoTransactionsAvailable).show()
                // Zeroing the total and rebinding makes the description show a zero amount,
                // matching the empty list.
                aggregation.totalSpent = 0.0
                bindCategory(aggregation)
            }
        )

        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayoutTransactions).isRefreshing =
            true

        // A new observer is created per load and stored so the next call can remove it.
        val observer = CategoryTransactionObserver(this)
        transactionObserver = observer
        observe(transactionPagedLiveData, observer)
    }

    @SuppressLint("SetTextI18n")
    private fun bindCategory(category: CategoryAggregate) {
        // Guards calls from the onEmpty callback that arrive after the fragment has left its
        // activity.
        if (activity == null) return

        Glide.with(this)
            .load(category.imageUrl)
            .into(requireView().findViewById<ImageView>(R.id.ivThumbnail))
        requireView().findViewById<TextView>(R.id.tvCategory).text = category.name
        // For a category named Groceries this yields "You spent a total of ", the formatted total,
        // a line break, then "on Groceries this month".
        requireView().findViewById<TextView>(R.id.tvDesc).text = buildString {
            append("You spent a total of ")
            append(category.totalSpent.formatCurrency())
            append("\n")
            append("on ")
            append(category.name)
            append(" this month")
        }
    }
}
