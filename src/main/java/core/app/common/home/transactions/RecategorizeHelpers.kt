/*
 * Provides the recategorize screen's handlers. Private extensions fetch the transaction from the
 * fragment's arguments and the activity-scoped HomeViewModel each time they are read. Picking a
 * category or flipping the ignore switch sends recategorize with a category id and the ignore
 * flag. StateObserver navigates back on success or shows the error in tvError.
 */
package core.app.common.home.transactions

import ai.meltabex.android.ViewIds
import ai.meltabex.android.data.model.Category
import ai.meltabex.android.data.model.Transactions.Transaction
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.home.HomeViewModel
import ai.meltabex.android.home.transactions.RecategorizeTransactionFragment
import ai.meltabex.android.util.show
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

/**
 * The arguments must hold a Transaction under "key_transaction", or the cast fails on first use.
 */
private val RecategorizeTransactionFragment.transaction get() = requireArguments().getSerializable("key_transaction") as Transaction

/**
 * Scoped to the activity, so every read returns the same HomeViewModel instance the other home
 * screens use.
 */
private val RecategorizeTransactionFragment.vm get() = ViewModelProvider(requireActivity()).get(HomeViewModel::class.java)

class CategoriesObserver(private val fragment: RecategorizeTransactionFragment) : Observer<List<Category>> {
    // A null list is shown as empty instead of being skipped.
    override fun onChanged(categories: List<Category>?) = fragment.bindCategories(categories.orEmpty())
}

/** A category picked: the transaction moves there (ignored as the switch says). */
class CategorySelectListener(private val fragment: RecategorizeTransactionFragment) : (Category) -> Unit {
    override fun invoke(category: Category) {
        // The switch state is read at pick time, so the ignore flag goes out along with the new
        // category.
        fragment.vm.recategorize(fragment.transaction, category.id, fragment.requireView().findViewById<Switch>(ViewIds.switch1).isChecked)
    }
}

/** The "ignore" switch: an ignored spend leaves the month's totals. */
class CheckedChangeListener(private val fragment: RecategorizeTransactionFragment) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        // Sends the category id from the transaction in the fragment's arguments, together with
        // the new switch state.
        fragment.vm.recategorize(fragment.transaction, fragment.transaction.categoryId, checked)
    }
}

/** Saved: back to the list, which reloads; a failure shows in tvError. */
class StateObserver(private val fragment: RecategorizeTransactionFragment) : Observer<Resource<Transaction>?> {
    override fun onChanged(res: Resource<Transaction>?) {
        // LOADING and a null resource change nothing on screen.
        when (res?.status) {
            Resource.Status.SUCCESS -> fragment.navController().navigateUp()
            // The message may be null, which leaves the text empty while tvError is still shown.
            Resource.Status.ERROR -> fragment.requireView().findViewById<TextView>(ViewIds.tvError).apply { text = res.message; show() }
            else -> {}
        }
    }
}
