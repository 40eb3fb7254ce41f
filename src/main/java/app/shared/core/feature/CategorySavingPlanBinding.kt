/*
 * Looks up the saving-category screen's views once, from the root passed to bind, and exposes each
 * under its layout name and again under a shorter alias; whoever holds the binding fills the view
 * model slot.
 */
package app.shared.core.feature

import ai.meltabex.android.R
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/** The data binding of fragment_saving_category_type. */
class CategorySavingPlanBinding private constructor(root: View) : ViewDataBinding(root) {
    val rvSavingCategories: RecyclerView = root.findViewById(R.id.rvSavingCategories)
    val btnNext: Button = root.findViewById(R.id.btnNext)
    val etOther: EditText = root.findViewById(R.id.etOther)
    val tvSavingCategoryHint: TextView = root.findViewById(R.id.tvSavingCategoryHint)
    // The wallet's version of the screen.
    val categoryList get() = rvSavingCategories
    val searchInput get() = etOther
    val otherHint get() = tvSavingCategoryHint
    val saveButton get() = btnNext
    var viewModel: ai.meltabex.android.saving_plan.SavingPlanViewModel? = null

    companion object {
        @JvmStatic
        fun bind(view: View) = CategorySavingPlanBinding(view)
    }
}
