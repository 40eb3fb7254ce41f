package app.shared.core.feature.adapter

import ai.meltabex.android.data.neo_saving_plan.SavingCategory
import ai.meltabex.android.saving_plan.ChipAdapter

/** The saving categories as chips; the tapped one is selected. */
class CategoryAdapter : ChipAdapter<SavingCategory>() {
    var selectedCategory: SavingCategory?
        get() = selected
        set(value) { selected = value }

    fun selectedItem() = selected

    override fun label(item: SavingCategory) = item.displayName.ifEmpty { item.name }
}
