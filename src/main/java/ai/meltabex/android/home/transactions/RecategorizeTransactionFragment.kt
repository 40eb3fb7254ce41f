/*
 * Shows one transaction's details and lets the user give it another category or mark it ignored.
 * The transaction arrives as a serialized argument in onCreateView, and the activity-scoped
 * HomeViewModel loads the categories. CategoriesObserver passes them on, and bindCategories
 * selects the current category before it attaches the category click and switch listeners. The
 * recategorize state is cleared before it is observed, and StateObserver reacts to later changes.
 */
package ai.meltabex.android.home.transactions

import ai.meltabex.android.R
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import b0.i.b.a.d
import ai.meltabex.android.ViewIds
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.data.model.Category
import ai.meltabex.android.data.model.Transactions.Transaction
import ai.meltabex.android.home.HomeViewModel
import core.app.common.home.categories.CategoryAdapter
import core.app.common.home.transactions.CategoriesObserver
import core.app.common.home.transactions.CategorySelectListener
import core.app.common.home.transactions.CheckedChangeListener
import core.app.common.home.transactions.StateObserver
import ai.meltabex.android.util.formatCurrency
import ai.meltabex.android.util.observe

class RecategorizeTransactionFragment : BaseFragment() {
    private lateinit var newHomeViewModel: HomeViewModel
    /**
     * Created lazily on first use and kept for the fragment's life, so each call to bindCategories
     * refills the same adapter.
     */
    private val categoriesAdapter: CategoryAdapter by lazy {
        CategoryAdapter()
    }

    private lateinit var transaction: Transaction

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A missing argument throws here and aborts view creation; onActivityCreated relies on
        // transaction being set at this point.
        transaction = (arguments?.getSerializable("key_transaction") as Transaction?)
            ?: throw IllegalArgumentException("Transaction Not Supplied")

        newHomeViewModel = ViewModelProviders.of(requireActivity()).get(HomeViewModel::class.java)
        return inflater.inflate(R.layout.fragment_recategorize_transaction, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<RecyclerView>(ViewIds.rvCategories).adapter =
            categoriesAdapter

        // The loaded list reaches bindCategories only through the categories observer attached
        // below, not from this call directly.
        newHomeViewModel.loadCategories()

        // The icon view is left as the layout defines it when the transaction has no icon URL.
        transaction.iconUrl()?.let {
            d.a(requireActivity(), Uri.parse(it), requireView().findViewById<ImageView>(ViewIds.ivIcon))
        }

        requireView().findViewById<TextView>(ViewIds.tvTransaction).text = transaction.displayName()
        requireView().findViewById<TextView>(ViewIds.tvAmount).text =
            transaction.amount().formatCurrency()
        requireView().findViewById<TextView>(ViewIds.tvTransactionDate).text = transaction.date()
        requireView().findViewById<TextView>(ViewIds.tvSms).text = transaction.smsText()

        observe(
            newHomeViewModel.categories(),
            CategoriesObserver(this)
        )

        // Clearing first means the observer starts from a cleared state rather than one left in
        // the shared activity-scoped ViewModel by an earlier transaction.
        newHomeViewModel.clearRecategorizeState()
        observe(newHomeViewModel.recategorizeState(), StateObserver(this))

        // Only negative amounts can be recategorized. An amount of -250 hides the disabled overlay
        // and error and makes the category row clickable, while 0 or 250 shows both and blocks
        // clicks.
        if (transaction.amount() < 0) {
            requireView().findViewById<RelativeLayout>(
                ViewIds.layoutDisabled
            ).visibility = View.GONE
            requireView().findViewById<TextView>(
                ViewIds.tvError
            ).visibility = View.GONE
            requireView().findViewById<LinearLayout>(
                ViewIds.layoutCategory
            ).isClickable = true
        } else {
            requireView().findViewById<RelativeLayout>(
                ViewIds.layoutDisabled
            ).visibility = View.VISIBLE
            requireView().findViewById<TextView>(
                ViewIds.tvError
            ).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(
                ViewIds.layoutCategory
            ).isClickable = false
        }

        // The match is exact and case-sensitive, so any status other than "IGNORED" leaves the
        // switch off.
        requireView().findViewById<Switch>(ViewIds.switch1).isChecked =
            transaction.status() == "IGNORED"
    }

    /**
     * The list is refilled, one row is marked as selected and only that row is redrawn, then the
     * listeners are attached anew on each call.
     */
    fun bindCategories(categories: List<Category>) {
        categoriesAdapter.setCategories(categories)
        val adapter = categoriesAdapter
        val categoryId = transaction.categoryId()
        // Select the transaction's current category in the list
        for (i in 0 until adapter.items.size) {
            if (adapter.items[i].id == categoryId) {
                adapter.selectedPosition = i
                adapter.notifyItemChanged(adapter.selectedPosition)
                break
            }
        }
        // The listeners are set only after the selection is made, so marking the current category
        // does not go through CategorySelectListener.
        categoriesAdapter.setOnCategoryClickListener(CategorySelectListener(this))
        requireView().findViewById<Switch>(ViewIds.switch1)
            .setOnCheckedChangeListener(CheckedChangeListener(this))
    }
}
