/*
 * Lists the reminder plans held by the activity-scoped HomeViewModel and turns taps on them into
 * navigation. onCreate fetches the view model. onViewCreated then wires the back button and title,
 * fills the lazily built adapter and attaches it to the RecyclerView. The adapter calls back into
 * onItemClick, which builds a PlanActionRequest for either the add-money flow or the plan details
 * screen and navigates to it.
 */
package ai.meltabex.android.home

import ai.meltabex.android.R
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import ai.meltabex.android.ViewIds
import app.core.main.home.PlanActionRequest
import ai.meltabex.android.base.BaseFragment

class ReminderListFragment : BaseFragment() {
    /**
     * A getter, so each access calls analyticsTracker() again instead of storing a tracker.
     */
    private val analytics get() = analyticsTracker()

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var newHomeViewModel: HomeViewModel

    private val onToggle: (Boolean) -> Unit = { }

    /**
     * Dismiss clicks start the add-money flow for the item's auto-save reminder. Other clicks open
     * that plan's details. Both paths first pop this list (navigateUp), so it is not left behind
     * the plan.
     */
    private val onItemClick: (View, Int, NeoSavingPlanResponse) -> Unit = {v, pos, item ->
        navController().navigateUp()
        if(v.id == R.id.tvDismiss){
            // With no reminder response, a dismiss click navigates nowhere and logs nothing, but
            // the list is still popped.
            item.autoSaveReminderResponse?.let {
                // The reminder's own fields fill the request: its numeric planId is sent as a
                // string and its amount becomes amountToSave, while the plan name comes from the
                // list item.
                navController().navigate(
                    PlanActionRequest.build(
                        fromGenericPlan = false,
                        fromReminder = true,
                        autoSavePlanId = it.planId.toString(),
                        planTypeDomain = it.planTypeDomain,
                        subDomain = it.subDomain,
                        autoSave = true,
                        addMoney = true,
                        planTypeName = item.neoSavingPlanName,
                        amountToSave = it.amount
                    ))
                analytics.log("MF - auto save add money initiate", item)
            }
        } else {
            // Here the list item's id, not a reminder id, identifies the plan, and destinationTag
            // picks the details screen.
            navController().navigate(
                PlanActionRequest.build(
                    fromGenericPlan = false,
                    planId = item.id,
                    fromReminder = true,
                    destinationTag = "saving_plan_details"
                ))
        }
    }

    /**
     * Built on first use in onViewCreated with both listeners attached, then kept for the
     * fragment's lifetime, so a recreated view gets this same adapter instance.
     */
    private val activePlansAdapter by lazy { ReminderListAdapter().apply {
        itemClickListener = onItemClick
        toggleListener = onToggle
    } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so this fragment shares one HomeViewModel, and its reminder
        // data, with other fragments of that activity.
        newHomeViewModel = ViewModelProviders.of(requireActivity()).get(HomeViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_reminder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            navController().navigateUp()
        }
        requireView().findViewById<TextView>(ViewIds.tvTitle).text = "SAVE NOW"
        // When reminderPlans() returns null, no adapter is attached and the list stays blank.
        newHomeViewModel.reminderPlans()?.let {
            activePlansAdapter.addAll(it)
            requireView().findViewById<RecyclerView>(ViewIds.rvReminders).adapter = activePlansAdapter
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
