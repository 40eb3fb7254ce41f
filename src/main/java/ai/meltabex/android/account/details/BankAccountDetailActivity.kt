/*
 * Shows one bank account's balance and a paged, filterable list of its transactions. From here the
 * user can also recompute the balance over a chosen period or mark the account ignored. onCreate
 * fills the header from the navigation arguments, wires the adapters and listeners, then asks for
 * the first page. Results come back through view model results handled in observeViewModels.
 * loadTransactions and the filterTypesResult handler share isLoading, isLastPage, refreshPending
 * and page, so a new page is requested only after the previous one is handled. The selected
 * filters live in the view model's filters value, which both the filter dialog and the chip row
 * write and whose observer redraws the chips.
 */
package ai.meltabex.android.account.details

import ai.meltabex.android.R
import ai.meltabex.android.analytics.AnalyticsTracker
import ai.meltabex.android.base.BaseActivity
import ai.meltabex.android.data.model.TransactionData
import ai.meltabex.android.home.DialogSelector
import ai.meltabex.android.home.FilterDialog
import ai.meltabex.android.home.FilterItem
import ai.meltabex.android.home.HomeSpendingTransactionAdapter
import ai.meltabex.android.home.HorizontalFilterAdapter
import ai.meltabex.android.home.HomeViewModel as NewHomeViewModel
import ai.meltabex.android.util.formatAmount
import ai.meltabex.android.util.formatDate
import ai.meltabex.android.util.loadImage
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.visibleOrGone as setVisible
import ai.meltabex.android.util.showLayoutDialog
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.navigation.navArgs
import kotlinx.android.synthetic.main.account_bank_account_detail.*
import java.util.Date
import kotlin.math.abs

class BankAccountDetailActivity : BaseActivity() {

    private val bankAccountDetailViewModel: BankAccountDetailViewModel by viewModels()
    private val newHomeViewModel: NewHomeViewModel by viewModels()
    /**
     * lazyOf wraps an adapter that is built right away, so it exists as soon as the activity is
     * constructed.
     */
    private val homeSpendingTransactionAdapter by lazyOf(HomeSpendingTransactionAdapter())
    private val args: BankAccountDetailActivityArgs by navArgs()

    private val horizontalFilterAdapter by lazy {
        HorizontalFilterAdapter().apply {
            // Tapping a chip drops that filter from the selection and reloads the list from page
            // zero.
            onItemSelected = { _, _, item ->
                bankAccountDetailViewModel.filters.value =
                    bankAccountDetailViewModel.filters.value?.filter { it != item }
                loadTransactions(true)
            }
        }
    }

    /**
     * True from the moment a page is requested until its filterTypesResult is handled.
     */
    private var isLoading = false
    private var isLastPage = false
    private var refreshPending = false
    /**
     * Zero-based index of the next page to ask for, raised by one for each non-empty page.
     */
    private var page: Int = 0
    /**
     * Set only by filterLoadResult; buildFilterList checks isInitialized, so the dialog stays
     * closed until it arrives.
     */
    lateinit var filterData: TransactionData.FilterData
    /**
     * The balance as shown, kept as an absolute value for Credit accounts.
     */
    var accountBalance = 0f
    var selectedPeriod = 0
    /**
     * Maps args.accountType to the type sent by updateBalance; any other account type maps to
     * null.
     */
    val accountTypeMap = HashMap<String, String>()

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_bank_account_detail)
        setSupportActionBar(toolbar2)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        swipeRefreshLayout.setOnRefreshListener {
            loadTransactions(true)
        }
        accountTypeMap["Saving"] = "SAVINGS"
        accountTypeMap["Credit"] = "CREDITCARD"
        accountBalance = args.balance
        // Credit accounts show the balance as an outstanding amount in the bad-health colour, e.g.
        // -250.5 is shown as 250.5.
        if (args.accountType == "Credit") {
            tvOutstandingBalanceLabel.text = "Outstanding balance on ${Date(args.balanceDate).formatDate("dd MMM")}"
            tvAccountBalance.setTextColor(ContextCompat.getColor(this, R.color.colorBadHealth))
            accountBalance = abs(accountBalance)
        }
        tvUpdateBalance.setOnClickListener {
            showUpdateBalanceDialog()
        }
        tvAccountBalance.text = accountBalance.formatAmount()
        supportActionBar?.title = ""
        tvBankName.text = args.bankName + " " + args.accountId

        ivBankLogo.loadImage(args.bankLogo, false)

        bankAccountDetailViewModel.loadAccount(args.accountId)
        rvTransactions.adapter = homeSpendingTransactionAdapter.apply {
            // Scrolling to the end asks for the next page; loadTransactions ignores this while a
            // page is in flight or after the last page.
            onLoadMore = { loadTransactions() }
        }
        rvFilter.adapter = horizontalFilterAdapter

        ivFil.setOnClickListener { showFilterDialog() }

        observeViewModels()
        // Not a refresh, so page stays 0 and the adapter is not cleared.
        loadTransactions(false)

        homeSpendingTransactionAdapter.apply {
            onItemSelected = { _, _, item ->
            }
        }
        switchIgnoreAccount.setOnCheckedChangeListener { buttonView, isChecked ->
        }
        ivIgnoreAccountInfo.setOnClickListener { showLayoutDialog(R.layout.dialog_ignore_account) }
    }

    fun loadTransactions(isRefresh: Boolean = false) {
        // Only one page request runs at a time. The flag is cleared only when filterTypesResult is
        // handled, which also stops the refresh spinner. A refresh asked for meanwhile (a filter
        // chosen) runs once that page is in; after the last page only a refresh asks again.
        if (isLoading && isRefresh) refreshPending = true
        if (!isLoading && (isRefresh || !isLastPage)) {
            isLoading = true
            // Example: a filter is chosen while page 2 is loading, so only refreshPending is set.
            // When page 2 arrives, the handler drops it and calls back here, and the list restarts
            // empty from page 0 instead of appending to old rows.
            if (isRefresh) {
                page = 0
                isLastPage = false
                homeSpendingTransactionAdapter.clear()
            }
            // Pages hold ten transactions each.
            bankAccountDetailViewModel.fetchTransactions(page = page, size = 10)
        }
    }

    private fun observeViewModels() {
        observe(bankAccountDetailViewModel.filterLoadResult) {
            it?.handle { filters ->
                filterData = filters
            }
        }
        observe(bankAccountDetailViewModel.filterTypesResult) {
            it?.handle { transactions ->
                isLoading = false
                // The page that arrived is stale, so it is not added and the spinner keeps running
                // until the refreshed page is handled.
                if (refreshPending) {
                    refreshPending = false
                    loadTransactions(true)
                    return@handle
                }
                homeSpendingTransactionAdapter.addItems(transactions)
                // An empty page is past the last one: paging ends there.
                if (transactions.isEmpty()) isLastPage = true else page++
                swipeRefreshLayout.isRefreshing = false
            }
        }
        observe(bankAccountDetailViewModel.balanceResult) {
            it?.handle { account ->
                // The balance the server recomputed over the chosen period, shown as onCreate shows it.
                accountBalance = if (args.accountType == "Credit") abs(account.balance) else account.balance
                tvAccountBalance.text = accountBalance.formatAmount()
            }
        }
        // The chip row is shown only when at least one filter is selected, and its items are
        // replaced each time; a null value leaves the chips as they are.
        bankAccountDetailViewModel.filters.observe(this, Observer {
            it?.let {
                rvFilter.setVisible(it.size > 0)
                horizontalFilterAdapter.clear()
                horizontalFilterAdapter.setItems(it)
            }
        })
        // Once the ignore request succeeds, the screen closes.
        observe(newHomeViewModel.ignoreAccountResult) {
            it?.handle {
                finish()
            }
        }
    }

    fun showFilterDialog() {
        val filterModelList = buildFilterList()
        // No dialog opens when filterData has not arrived or both of its lists are empty.
        if (filterModelList.isEmpty()) return
        FilterDialog.show(filterModelList, supportFragmentManager) {
            // Only the checked items are kept as the new selection, and the list refreshes from
            // page zero.
            val selectedFilters = it.filter { it.isSelected }
            bankAccountDetailViewModel.filters.value = selectedFilters
            loadTransactions(true)
        }
    }

    fun showUpdateBalanceDialog() {
        DialogSelector.show({
            // The chosen period is kept, and the balanceResult handler shows the recomputed
            // balance when it comes back.
            selectedPeriod = it.toInt()
            bankAccountDetailViewModel.updateBalance(
                args.accountId,
                accountTypeMap[args.accountType],
                args.bankName,
                it
            )
        }, supportFragmentManager, "")
    }

    fun buildFilterList(): List<FilterItem> {
        val selectionMap = HashMap<String, Any?>()
        // Used as a set of the selected ids; the values are never read.
        bankAccountDetailViewModel.filters.value?.forEach { if (it.isSelected) selectionMap[it.id] = null }

        // Each group gets its header only when it has options, Duration first and then Transaction
        // type. An option is pre-checked when its id is already selected, so an id shared by both
        // groups checks both.
        val filterList = mutableListOf<FilterItem>()
        if (::filterData.isInitialized) {
            if (filterData.items.isNotEmpty()) {
                filterList.add(FilterItem.FilterHeaderItem("Duration", "", false))
                filterList.addAll(filterData.items.map {
                    FilterItem.FilterOptionItem(id = it.id, label = it.label, isSelected = selectionMap.contains(it.id))
                })
            }

            if (filterData.categories.isNotEmpty()) {
                filterList.add(FilterItem.FilterHeaderItem("Transaction type", "", false))
                filterList.addAll(filterData.categories.map {
                    FilterItem.FilterTypeOptionItem(id = it.id, label = it.label, isSelected = selectionMap.contains(it.id))
                })
            }
        }
        return filterList
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_ignore_account, menu)
        // The menu is inflated first, then the superclass decides whether it is shown.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow acts like the back button.
            android.R.id.home -> {
                onBackPressed(); true
            }
            R.id.action_ignore_account -> {
                setIgnoreAccount(true); true
            }
            R.id.action_update_balance -> {
                showUpdateBalanceDialog(); true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun setIgnoreAccount(isToastVisible:Boolean) {
        // Unlike accountTypeMap, any type other than Credit becomes SAVINGS here rather than null.
        val accountType = if (args.accountType == "Credit") "CREDITCARD" else "SAVINGS"
        // A null account id or bank name is sent as an empty string.
        newHomeViewModel.updateIgnoreAccount(bankAccountDetailViewModel.accountId ?: "", isToastVisible, accountType, args.bankName ?:"")
        // Both events are tracked only when isAccountIgnored reads false right after the update is
        // requested.
        if(!newHomeViewModel.isAccountIgnored) {
            (analytics() as AnalyticsTracker).track("FIRST_ACTION_INITIATED", "Ignore Account Set")
            (analytics() as AnalyticsTracker).track("FIRST_ACTION_COMPLETED", "Ignore Account Set")
        }

    }
}
