/*
 * Shows the user's saving plans in two tabs, active and inactive, each a PlansPage that filters
 * one shared list from the activity's SavingPlanViewModel by its active flag. Each page observes
 * that list, rebuilds its rows on every emission and requests a load when its view is created.
 * Tapping a row stores the plan in the view model and then navigates to the details screen.
 */
package app.common.ui.savingplan

import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.saving_plan.SavingPlanViewModel
import ai.meltabex.android.saving_plan.showErrorIn
import ai.meltabex.android.saving_plan.summary
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

/** The plan list's two tabs: active plans and inactive (closed) plans. */
class SavingPlanPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Position 0 is Active and 1 is Inactive; getPageTitle and getItem both key off position == 0.
     */
    override fun getCount() = 2
    override fun getPageTitle(position: Int) = if (position == 0) "Active" else "Inactive"
    /**
     * A new page is created per call, and the flag travels in arguments, which the FragmentManager
     * restores when it re-creates the page.
     */
    override fun getItem(position: Int) = PlansPage().apply { arguments = bundleOf("active" to (position == 0)) }

    /** One tab: the user's plans of that state; a tap opens the plan's details. */
    class PlansPage : Fragment() {
        /**
         * A bare vertical LinearLayout; the rows are plain TextViews added in code.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            val list = view as LinearLayout
            val vm = ViewModelProvider(requireActivity()).get(SavingPlanViewModel::class.java)
            val active = requireArguments().getBoolean("active")
            // Observing with viewLifecycleOwner removes the observer when the view is destroyed,
            // and the next onViewCreated adds a fresh one.
            vm.savingPlans().observe(viewLifecycleOwner) { rs ->
                list.removeAllViews()
                // Every emission first adds a status TextView handed to showErrorIn with the whole
                // result; a null result or null data adds no plan rows.
                list.addView(TextView(requireContext()).also { rs.showErrorIn(it) })
                // For example, plans flagged true, false, true give two rows on Active and one on
                // Inactive.
                rs?.data?.filter { it.active == active }?.forEach { plan -> list.addView(row(vm, plan)) }
            }
            vm.loadSavingPlans()
        }

        private fun row(vm: SavingPlanViewModel, plan: NeoSavingPlanResponse) = TextView(requireContext()).apply {
            text = plan.summary()
            // These padding values are raw pixels, not dp.
            setPadding(32, 24, 32, 24)
            setOnClickListener {
                // The plan is stored in the shared view model before navigating, and only its id
                // travels in the arguments, under planId, with type left null.
                vm.savingPlanResponse = plan
                findNavController().navigate(SavingPlanNavDirections.actionSavingPlanToNeoSavingPlanDetailsFragment(planId = plan.id))
            }
        }
    }
}
