/*
 * Hosts the rewards home screen: a header filled from a shared view model, three tab cards that
 * swap a child fragment into one container, and controls for back, how-to-earn and a UPI screen.
 * The view model is taken from the activity, so RewardsUpiFragment and this fragment read and
 * write the same instance, including the remembered tab index. Clicks go through
 * RewardsTabClickListener, which calls back into selectTab. View-model streams are observed only
 * after the view exists, and each one updates views or navigates.
 */
package ai.meltabex.android.rewards.fragments

import ai.meltabex.android.R

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import ai.meltabex.android.ViewIds
import ai.meltabex.android.base.BaseFragment
import ai.meltabex.android.data.network.Resource
import app.module.main.rewards.model.RewardsHeader
import app.module.main.rewards.ui.RewardsResourceCallback
import app.module.main.rewards.ui.SavingsRewardsFragment
import app.module.main.rewards.ui.SpendingRewardsFragment
import app.module.main.rewards.ui.StatusResourceCallback
import app.module.main.rewards.ui.WellnessRewardsFragment
import ai.meltabex.android.rewards.viewmodels.RewardsViewModel
import ai.meltabex.android.util.ViewUtils
import ai.meltabex.android.util.reset

import com.google.android.material.card.MaterialCardView

class RewardsHomeFragment : BaseFragment() {

    /**
     * Scoped to the host activity in onCreate, so its selectedIndex outlives this fragment's view
     * being recreated and is shared with the UPI screen.
     */
    lateinit var rewardsViewModel: RewardsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be set here, before onViewCreated reads selectedIndex; reading the lateinit field
        // before this throws.
        val viewModel = ViewModelProviders.of(this.requireActivity()).get(RewardsViewModel::class.java)
        rewardsViewModel = viewModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_rewards_home, container, false)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Index 0 makes the listener finish the activity instead of switching a tab.
        requireView().findViewById<ImageView>(ViewIds.ivBack)
            .setOnClickListener(RewardsTabClickListener(0, this))
        requireView().findViewById<TextView>(ViewIds.tvTitle).isAllCaps = false
        requireView().findViewById<TextView>(ViewIds.tvTitle).text = "Rewards"

        // Restores the last chosen tab from the view model; on a new view model this is whatever
        // index it starts with, and any value outside 0 to 2 leaves the container empty.
        selectTab(rewardsViewModel.selectedIndex)

        // Card indexes differ from tab numbers: spending card 1 opens tab 1, savings card 2 opens
        // tab 2, and wellness card 3 opens tab 0.
        requireView().findViewById<MaterialCardView>(ViewIds.spendingCard)
            .setOnClickListener(RewardsTabClickListener(1, this))

        requireView().findViewById<MaterialCardView>(ViewIds.savingsCard)
            .setOnClickListener(RewardsTabClickListener(2, this))

        requireView().findViewById<MaterialCardView>(ViewIds.wellnessCard)
            .setOnClickListener(RewardsTabClickListener(3, this))
        requireView().findViewById<TextView>(ViewIds.tvHowToEarn)
            .setOnClickListener(RewardsTabClickListener(4, this))

        // The stored flag is consumed once before the view model is told about it
        if (ViewUtils.preferences(this).isFirstVisit()) {
            ViewUtils.preferences(this).setFirstVisit(false)
            rewardsViewModel.onFirstVisit()
        }

        // Observers attach after the first-visit call, so whatever onFirstVisit changes is already
        // in place when the streams are read here.
        observeViewModel()
    }

    fun observeViewModel() {
        // Each resource is handled by a callback that holds this fragment; null emissions are
        // ignored.
        ViewUtils.observe(this, this.rewardsViewModel.rewardsResource(), object : (Resource<*>?) -> Unit {
            override fun invoke(resource: Resource<*>?) {
                resource?.handle(RewardsResourceCallback(this@RewardsHomeFragment))
            }
        })

        // The four optional fields are switched off first, so a header missing one of them does
        // not leave the previous value on screen; tvTitle2 is not reset, so a null title keeps the
        // old text.
        ViewUtils.observe(this, this.rewardsViewModel.headerData()) { header: RewardsHeader? ->
            ViewUtils.setVisibleOrInvisible(requireView().findViewById<TextView>(ViewIds.tvScore), false)
            ViewUtils.setVisibleOrInvisible(requireView().findViewById<TextView>(ViewIds.tvMaxScore), false)
            ViewUtils.setVisibleOrInvisible(requireView().findViewById<TextView>(ViewIds.tvHeader1), false)
            ViewUtils.setVisibleOrInvisible(requireView().findViewById<TextView>(ViewIds.tvHeader2), false)

            header?.title?.let {
                (requireView().findViewById<TextView>(ViewIds.tvTitle2) as TextView).setText(it)
            }

            // A score also sets tvMaxScore to the fixed "/1000" suffix, so a score of 750 reads
            // 750 /1000.
            header?.score?.let {
                (requireView().findViewById<TextView>(ViewIds.tvScore) as TextView).setText(it)
                ViewUtils.setVisible(requireView().findViewById<TextView>(ViewIds.tvScore), true)
                (requireView().findViewById<TextView>(ViewIds.tvMaxScore) as TextView).setText("/1000")
                ViewUtils.setVisible(requireView().findViewById<TextView>(ViewIds.tvMaxScore), true)
            }

            // Runs after the score block, so a subscore replaces the "/1000" text, and it shows
            // tvMaxScore even when score is null.
            header?.subscore?.let {
                (requireView().findViewById<TextView>(ViewIds.tvMaxScore) as TextView).setText(
                    it
                )
                ViewUtils.setVisible(requireView().findViewById<TextView>(ViewIds.tvMaxScore), true)
            }

            header?.type1?.let {
                (requireView().findViewById<TextView>(ViewIds.tvHeader1) as TextView).setText(it)
                ViewUtils.setVisible(requireView().findViewById<TextView>(ViewIds.tvHeader1), true)
            }

            header?.type2?.let {
                (requireView().findViewById<TextView>(ViewIds.tvHeader2) as TextView).setText(it)
                ViewUtils.setVisible(requireView().findViewById<TextView>(ViewIds.tvHeader2), true)
            }
        }

        // Observed with viewLifecycleOwner directly rather than through ViewUtils; null resources
        // are skipped.
        this.rewardsViewModel.statusResource().observe(viewLifecycleOwner, object : Observer<Resource<*>> {
            override fun onChanged(resource: Resource<*>?) {
                resource?.handle(StatusResourceCallback(this@RewardsHomeFragment))
            }
        })

        // Any non-null value, false included, triggers navigation; the event is reset right after
        // through the view model, so each emission is handled once.
        ViewUtils.observe(this, rewardsViewModel.upiNavigationEvent()) { navigate: Boolean? ->
            if (navigate != null) {
                navigateToUpi()
                rewardsViewModel.upiNavigationEvent().reset()
            }
        }
    }

    fun navigateToUpi() {
        // Opens the UPI list screen, which uses this activity's RewardsViewModel instance.
        navController().navigate(R.id.rewardsUpiFragment, null, null)
    }

    // Tab 0 = wellness, 1 = spending, 2 = savings
    fun selectTab(tab: Int) {
        // Each branch hides the chosen tab's indicator view and shows the other two, gives the
        // chosen icon the selected drawable and the other two a grey colour, replaces the child
        // fragment in rewardsViewPager, then stores the index. Values other than 0, 1 or 2 match
        // no branch and change nothing.
        when (tab) {
            0 -> {
                ViewUtils.setVisible(requireView().findViewById<View>(ViewIds.viewWellness), false)
                ViewUtils.setVisible(requireView().findViewById<View>(ViewIds.viewSpending), true)
                ViewUtils.setVisible(requireView().findViewById<View>(ViewIds.viewSavings), true)
                requireView().findViewById<ImageView>(ViewIds.ivRewards)
                    .setBackgroundResource(R.drawable.ic_reward_selected)
                requireView().findViewById<ImageView>(ViewIds.ivSpending)
                    .setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.light_grey_9))
                requireView().findViewById<ImageView>(ViewIds.ivSavings)
                    .setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.light_grey_9))
                // A new fragment is built on every call, so reselecting the current tab rebuilds
                // its content; commit schedules the replacement rather than running it at once.
                val transaction = childFragmentManager.beginTransaction()
                transaction.replace(R.id.rewardsViewPager, WellnessRewardsFragment())
                transaction.commit()
                // Stored last so that onViewCreated can reopen this tab when the view is rebuilt.
                rewardsViewModel.selectedIndex = 0
            }
            1 -> {
                ViewUtils.setVisible(requireView().findViewById<View>(ViewIds.viewSpending), false)
                ViewUtils.setVisible(requireView().findViewById<View>(ViewIds.viewWellness), true)
                ViewUtils.setVisible(requireView().findViewById<View>(ViewIds.viewSavings), true)
                requireView().findViewById<ImageView>(ViewIds.ivSpending)
                    .setBackgroundResource(R.drawable.ic_reward_selected)
                requireView().findViewById<ImageView>(ViewIds.ivRewards)
                    .setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.light_grey_9))
                requireView().findViewById<ImageView>(ViewIds.ivSavings)
                    .setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.light_grey_9))
                val transaction = childFragmentManager.beginTransaction()
                transaction.replace(R.id.rewardsViewPager, SpendingRewardsFragment())
                transaction.commit()
                rewardsViewModel.selectedIndex = 1
            }
            2 -> {
                ViewUtils.setVisible(requireView().findViewById<View>(ViewIds.viewSavings), false)
                ViewUtils.setVisible(requireView().findViewById<View>(ViewIds.viewSpending), true)
                ViewUtils.setVisible(requireView().findViewById<View>(ViewIds.viewWellness), true)
                requireView().findViewById<ImageView>(ViewIds.ivSavings)
                    .setBackgroundResource(R.drawable.ic_reward_selected)
                requireView().findViewById<ImageView>(ViewIds.ivRewards)
                    .setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.light_grey_9))
                requireView().findViewById<ImageView>(ViewIds.ivSpending)
                    .setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.light_grey_9))
                val transaction = childFragmentManager.beginTransaction()
                transaction.replace(R.id.rewardsViewPager, SavingsRewardsFragment())
                transaction.commit()
                rewardsViewModel.selectedIndex = 2
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
