/*
 * Shows credit and debit totals and a paged list of transactions for a chosen date range, using a
 * view model shared with the host activity. When the view is first created it asks for the initial
 * period, and the period observer sets the range from the start of the current month to now and
 * loads the first page. Results come back through the summary observer, which updates the totals
 * and the list. Load-more increments offset and keeps the earlier value in previousOffset, so an
 * empty page or an error can roll it back. Picking a new duration resets paging, clears the list
 * and loads again.
 */
package ai.meltabex.android.upi

import ai.meltabex.android.R
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.data.model.TransactionItem
import ai.meltabex.android.home.HomeViewModel
import ai.meltabex.android.util.formatAmount
import ai.meltabex.android.util.formatDate
import ai.meltabex.android.util.getDrawableImage
import ai.meltabex.android.util.hide
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.setVisible
import ai.meltabex.android.util.showError
import ai.meltabex.android.util.showLoading
import ai.meltabex.android.util.showToast
import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import java.util.Calendar
import java.util.Date

@SuppressLint("SetTextI18n")
class NeobankTransactionsFragment : BaseFragment() {

    private lateinit var _binding: FragmentNeobankTransactionsBinding
    private val _homeViewModel: HomeViewModel by activityViewModels()
    private var fromDateMillis = 0L
    private var toDateMillis = 0L
    private var minDateMillis = 0L
    private var maxDateMillis = 0L
    private var selectedPeriod: TransactionItem? = null

    private var offset = 0
    private var previousOffset = 0
    private var pageSize = 50
    private val _neobankTransactionsAdapter = NeobankTransactionsAdapter()

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)

        // Clears both the adapter and the shared summary's transaction list, so rows from an
        // earlier visit are not shown.
        _neobankTransactionsAdapter.clear()
        _homeViewModel.summary.value?.transactions?.clear()

        observe(_homeViewModel.loadingState()) {
            // The swipe-refresh spinner only follows the loading state for the first page; later
            // pages use the loading overlay from loadTransactions instead.
            if (offset == 0) {
                setRefreshing(it ?: false)
            }
        }

        observe(_homeViewModel.summary) {
            if (it != null) {
                val summary = requireView()
                    .findViewById<TextView>(R.id.tvCreditAmount)
                summary.text = formatAmount(it.credit)
                requireView().findViewById<TextView>(R.id.tvDebitAmount).text = formatAmount(it.debit)

                // An empty page rolls paging back, so the next load-more asks for the same offset
                // again. Example: offset 1, load-more sets offset 2 and previousOffset 1, the page
                // is empty, offset returns to 1.
                if (it.transactions.isEmpty()) {
                    offset = previousOffset
                }

                if (!_neobankTransactionsAdapter.isSameList(it.transactions)) {
                    _neobankTransactionsAdapter.submitList(it.transactions)
                }
            }
        }

        // Every value from this source is handled as a failed fetch: paging is rolled back and the
        // throwable's message is shown, or the fixed text when there is none.
        observe(_homeViewModel.transactionsResult) {
            offset = previousOffset
            showToast(it?.throwable?.localizedMessage ?: "Error while fetching transactions.")
        }

        observe(_homeViewModel.neobankViewModel.refreshing) {
            setRefreshing(it ?: false)
        }

        observe(_homeViewModel.neobankViewModel.errors) {
            if (it != null) showError(it)
        }

        observe(_homeViewModel.neobankViewModel.period) {
            if (it != null) {
                this.selectedPeriod = it

                // The range is set up only the first time a period arrives
                if (minDateMillis == 0L && maxDateMillis == 0L) {
                    // The earliest selectable date comes from the period's timestamp and the
                    // latest is the current time; both later bound the custom range picker.
                    minDateMillis = it.timestamp
                    maxDateMillis = System.currentTimeMillis()

                    // The calendar starts at now and is truncated to the first day of this month
                    // at midnight. Example: a current time of day 17 at 14:05 gives a range from
                    // day 1 at 00:00:00.000 to the current time.
                    val currentMonthStartDate = Calendar.getInstance()
                    currentMonthStartDate.timeInMillis = maxDateMillis
                    currentMonthStartDate.set(Calendar.DAY_OF_MONTH, 1)
                    currentMonthStartDate.set(Calendar.HOUR_OF_DAY, 0)
                    currentMonthStartDate.set(Calendar.MINUTE, 0)
                    currentMonthStartDate.set(Calendar.SECOND, 0)
                    currentMonthStartDate.set(Calendar.MILLISECOND, 0)

                    fromDateMillis = currentMonthStartDate.timeInMillis
                    toDateMillis = maxDateMillis

                    val tvTransactionDuration = requireView()
                        .findViewById<TextView>(R.id.tvTransactionDuration)
                    tvTransactionDuration.text = buildString() {
                        // The doubled single quote prints a literal apostrophe before the
                        // two-digit year.
                        append(Date(fromDateMillis).formatDate("dd MMM ''yy"))
                        append(" ")
                        append("- ")
                        append(Date(toDateMillis).formatDate("dd MMM ''yy"))
                    }

                    loadTransactions()
                }
            }
        }
    }

    /**
     * Applies a choice from the duration picker. Preset choices use the selection's own label and
     * millis. A custom choice opens a range picker bounded by minDateMillis and maxDateMillis and
     * shows the picked dates as text. Either way paging resets to zero and the list is cleared
     * before loading.
     */
    private fun applyDuration(selection: DurationSelection) {
        fun setDateRange(from: Long, to: Long) {
            val tvTransactionDuration = requireView().findViewById<TextView>(R.id.tvTransactionDuration)
            tvTransactionDuration.text = selection.label

            fromDateMillis = from
            toDateMillis = to
            offset = 0
            previousOffset = 0
            _neobankTransactionsAdapter.clear()

            loadTransactions()
        }

        // A type of -1 means a custom range picked by the user
        if (selection.type != DurationSelection.CUSTOM) {
            setDateRange(from = selection.fromMillis, to = selection.toMillis)
        } else {
            DateRangePickerDialog.show(minDateMillis, maxDateMillis, childFragmentManager) { fromDate, toDate ->
                val tvTransactionDuration = requireView().findViewById<TextView>(R.id.tvTransactionDuration)
                tvTransactionDuration.text = buildString() {
                    append(fromDate.time.formatDate("dd MMM ''yy"))
                    append(" - ")
                    append(toDate.time.formatDate("dd MMM ''yy"))
                }

                fromDateMillis = fromDate.timeInMillis
                toDateMillis = toDate.timeInMillis

                offset = 0
                previousOffset = 0
                _neobankTransactionsAdapter.clear()

                loadTransactions()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: android.os.Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_neobank_transactions, container, false)

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val binding = FragmentNeobankTransactionsBinding.bind(view)
        binding.lifecycleOwner = this

        binding.toolbar.apply {
            navigationIcon = getDrawableImage(R.drawable.ic_arrow_back_white)
            setNavigationOnClickListener {
                requireActivity().onBackPressed()
            }
        }
        binding.rvNeobankTransactions.apply {
            adapter = _neobankTransactionsAdapter.apply {
                onItemClick = {
                    binding.progressBar.setVisible(it)
                }
                // previousOffset holds the value before the increment, which the empty-page and
                // error handlers restore.
                onLoadMore = {
                    offset++
                    previousOffset = offset - 1
                    loadTransactions()
                }
            }
        }
        binding.srlNeobankTransactionsSwipeRefresh.apply {
            setOnRefreshListener {
                // Reloads the first page of the current range without changing the dates.
                offset = 0
                previousOffset = 0
                loadTransactions()
            }
        }
        // setRefreshing reads _binding, which is assigned here.
        _binding = binding

        requireView().findViewById<ConstraintLayout>(R.id.transactionDurationLayout).setOnClickListener {
            // The picker opens only once a period has arrived; the current label is passed to it.
            selectedPeriod?.let {
                DurationPickerDialog.show(
                    it,
                    requireView().findViewById<TextView>(R.id.tvTransactionDuration).text.toString(),
                    childFragmentManager
                ) { selection -> applyDuration(selection) }
            }
        }

        // The initial period is requested only while no range has been set, so a recreated view
        // keeps the range and list it already had.
        if (fromDateMillis == 0L && toDateMillis == 0L) {
            _homeViewModel.loadInitialPeriod()
        }
    }

    private fun loadTransactions() {
        // The overlay is shown only for later pages; the first page relies on the swipe-refresh
        // spinner.
        if (offset > 0) {
            showLoading("Loading...")
        }
        _homeViewModel.fetchTransactions(fromDateMillis, toDateMillis, offset, pageSize)
    }

    private fun setRefreshing(it: Boolean) {
        if (it) {
            // While refreshing, the item progress bar is hidden so only one indicator shows; false
            // only stops the spinner.
            _binding.progressBar.hide()
        }
        _binding.srlNeobankTransactionsSwipeRefresh.isRefreshing = it
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
