package app.core.main.home

import ai.meltabex.android.home.HomeSummaryFragment

/** The user chose to start a saving plan from the summary's bottom sheet. */
class BottomSheetCallback(private val fragment: HomeSummaryFragment) : () -> Unit {
    override fun invoke() = fragment.newHomeViewModel.createSavingPlan()
}
