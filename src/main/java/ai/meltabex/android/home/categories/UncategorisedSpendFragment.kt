/*
 * Lists transactions with no category (id -1) in a paged, swipe-to-refresh list. Its adapter is
 * given the remaining categories to pick from. onActivityCreated reads the arguments, builds the
 * adapter and triggers the first load. Each loadTransactions call replaces the LiveData from the
 * activity-scoped HomeViewModel, attaches a new observer and sets the adapter's click handler
 * again.
 */
package ai.meltabex.android.home.categories

import ai.meltabex.android.R
import ai.meltabex.android.data.model.Category
import ai.meltabex.android.data.model.CategoryAggregate
import ai.meltabex.android.data.model.Transactions
import ai.meltabex.android.home.HomeActivity
import ai.meltabex.android.home.HomeViewModel
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.setupActionBar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class UncategorisedSpendFragment : Fragment() {
    private lateinit var spendPagedListAdapter: UncategorisedSpendAdapter
    private lateinit var transactionPagedLiveData: LiveData<PagedList<Transactions.Transaction>>
    private lateinit var newHomeViewModel: HomeViewModel

    /**
     * Set from the "key_category_list" argument; the adapter receives a filtered copy, not this
     * list.
     */
    lateinit var categories: List<Category>

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (requireActivity() as HomeActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar))

        // The category argument is only checked for presence; when it is missing, setup stops here
        // and the value is not kept.
        arguments?.getSerializable("key_category") as CategoryAggregate? ?: run { return }
        // The cast cannot check element types, so a list holding other objects would fail only
        // when one of its elements is used.
        @Suppress("UNCHECKED_CAST")
        categories = arguments?.getSerializable("key_category_list") as List<Category>? ?: run { return }

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(
            UncategorisedSpendNavigateUpListener
        )

        (requireActivity() as AppCompatActivity).setupActionBar(findNavController())

        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayoutTransactions)
            .setOnRefreshListener {
                loadTransactions()
            }


        // Copy the list so the uncategorised entry (id -1) can be left out
        val filteredCategories = categories.toMutableList()
        // find returns the first match, so only one entry with id -1 is removed.
        filteredCategories.find { it.id == -1 }?.let { filteredCategories.remove(it) }

        spendPagedListAdapter = UncategorisedSpendAdapter(filteredCategories)

        val rvUncategorised = requireView().findViewById<RecyclerView>(R.id.rvUncategorisedTransactions)
        rvUncategorised.adapter = spendPagedListAdapter

        UncategorisedSpendAdapter.reset(0)

        loadTransactions()
    }

    private fun loadTransactions() {
        // The class-level reset runs before every load, refreshes included.
        UncategorisedSpendAdapter.reset(0)

        // The isInitialized check skips removal on the first load. Later loads drop the observers
        // registered under the view lifecycle owner on the old LiveData before it is replaced.
        if (::transactionPagedLiveData.isInitialized) transactionPagedLiveData.removeObservers(viewLifecycleOwner)
        // -1 requests the uncategorised transactions. null passes no empty-list callback, unlike
        // the category details screen.
        transactionPagedLiveData = newHomeViewModel.getTransactions(-1, null)

        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayoutTransactions).isRefreshing =
            true

        observe(transactionPagedLiveData, UncategorisedTransactionObserver(this))

        // A new click listener is attached on every load, replacing the previous one.
        spendPagedListAdapter.onItemClick = UncategorisedItemClickListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Uses the activity-scoped HomeViewModel and must be set before onActivityCreated calls
        // loadTransactions.
        newHomeViewModel = ViewModelProviders.of(this.requireActivity()).get(HomeViewModel::class.java)

        return inflater.inflate(R.layout.fragment_uncategorised_spend, container, false)
    }
}
