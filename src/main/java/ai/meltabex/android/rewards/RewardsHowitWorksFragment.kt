/*
 * Shows the rewards explanation screen for the tab chosen when the rewards screens were opened.
 * onCreate reads selectedIndex from the activity-scoped RewardsViewModel and turns it into a tab
 * name on a fragment-scoped RewardsHowItWorksViewModel. onViewCreated wires the back and Got It
 * buttons to navigate up, sets the title, and routes each Resource emitted by resultLiveData to
 * HowItWorksHandler.
 */
package ai.meltabex.android.rewards

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.R
import ai.meltabex.android.ViewIds
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.rewards.viewmodels.RewardsHowItWorksViewModel
import ai.meltabex.android.rewards.viewmodels.RewardsViewModel

class RewardsHowitWorksFragment : BaseFragment() {

    private lateinit var rewardsViewModel: RewardsViewModel
    private lateinit var rewardsHowItWorksViewModel: RewardsHowItWorksViewModel
    var selectedIndex: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is fetched from the activity, so it is the same instance RewardsActivity wrote
        // selectedIndex into; it must be assigned before selectedIndex is read below.
        ViewModelProviders.of(requireActivity()).get(
            RewardsViewModel::class.java
        ).apply {
            rewardsViewModel = this
        }
        rewardsHowItWorksViewModel = ViewModelProvider(this).get(RewardsHowItWorksViewModel::class.java)
        selectedIndex = rewardsViewModel.selectedIndex
        // 0 maps to WELLNESS, 1 to SPENDING and 2 to SAVING; any other index selects no tab.
        if (selectedIndex == 0) {
            rewardsHowItWorksViewModel.selectTab("WELLNESS")
        } else if (selectedIndex == 1) {
            rewardsHowItWorksViewModel.selectTab("SPENDING")
        } else if (selectedIndex == 2) {
            rewardsHowItWorksViewModel.selectTab("SAVING")
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_rewards_how_it_works,container,false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(ViewIds.ivBack).setOnClickListener {
            navController().navigateUp()
        }
        requireView().findViewById<Button>(ViewIds.btnGotIt).setOnClickListener {
            Log.d("cnrt","hello")
            navController().navigateUp()
        }

        requireView().findViewById<TextView>(ViewIds.tvTitle).apply {
            isAllCaps = false
        }
        requireView().findViewById<TextView>(ViewIds.tvTitle).apply {
            text = "Rewards"
        }

        // Observing with viewLifecycleOwner drops the observer when the view is destroyed; null
        // values are skipped, and a non-Resource value would fail the cast.
        rewardsHowItWorksViewModel.resultLiveData.observe(viewLifecycleOwner, object : Observer<Any> {
            override fun onChanged(res: Any?) {
                (res as Resource<*>?)?.handle(HowItWorksHandler(this@RewardsHowitWorksFragment))
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
