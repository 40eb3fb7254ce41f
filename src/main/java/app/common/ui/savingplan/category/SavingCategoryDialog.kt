/*
 * Shows a list dialog of saving categories from the activity-scoped SavingPlanViewModel and hands
 * the tapped one to onPicked. Building the dialog observes the categories before asking the view
 * model to load them. The show() helper creates the dialog with its callback set and adds it under
 * the tag saving_category.
 */
package app.common.ui.savingplan.category

import ai.meltabex.android.data.neo_saving_plan.SavingCategory
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import android.app.AlertDialog
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider

/** Asks what the new plan saves for: the backend's categories; the pick goes to [onPicked]. */
class SavingCategoryDialog : DialogFragment() {

    class Item(val category: SavingCategory?) {
        /**
         * The label is the display name, or the name when the display name is null or empty. For
         * example, a display name of "" and a name of Travel gives Travel. A null category gives
         * an empty label.
         */
        override fun toString() = category?.displayName?.ifEmpty { null } ?: category?.name.orEmpty()
    }

    var onPicked: ((Item) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        val items = ArrayAdapter<Item>(requireContext(), android.R.layout.simple_list_item_1)
        // The view model is scoped to the activity, so the dialog shares it, and any categories it
        // already holds, with that activity's screens.
        val vm = ViewModelProvider(requireActivity()).get(SavingPlanViewModel::class.java)
        // The adapter is cleared before the new items go in, so a second load replaces the rows
        // rather than doubling them.
        vm.savingCategories().observe(this) { rs -> rs?.onSuccess { list -> items.clear(); items.addAll(list.map { Item(it) }) } }
        vm.loadSavingCategories()
        // A tap gives the row index, which is looked up in the same adapter. Nothing is invoked
        // while onPicked is unset.
        return AlertDialog.Builder(requireContext()).setTitle("What are you saving for?")
            .setAdapter(items) { _, which -> items.getItem(which)?.let { onPicked?.invoke(it) } }.create()
    }

    companion object {
        fun show(fm: FragmentManager, onPicked: (Item) -> Unit) =
            SavingCategoryDialog().also { it.onPicked = onPicked }.show(fm, "saving_category")
    }
}
