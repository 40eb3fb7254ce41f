/*
 * Shows the user's referral code, share link, reward balances and recent referral history, and
 * lets the user share or copy the link, redeem, or open the history and pending-reward screens.
 * Once the activity is created, it asks the WellnessHomeViewModel for referral info, the reward
 * summary and the history, then observes each result. StateObserver sends the first two, by its
 * mode, to showReferralInfo and showRewardSummary, while the history goes to showReferralHistory.
 * Clicks go through the inner listeners, which switch on their mode and use the binding, the view
 * model and the nav controller, so they only work while the view exists.
 */
package ai.meltabex.android.referral

import ai.meltabex.android.R
import ai.meltabex.android.data.referral.ReferralItemResponse
import ai.meltabex.android.data.referral.ReferralResponse
import ai.meltabex.android.data.referral.ReferralRewardResponse
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import ai.meltabex.android.base.BaseDataBindingFragment as BaseBindingFragment
import ai.meltabex.android.data.network.Resource
import com.app.core.databinding.FragmentInviteFriendsBinding
import ai.meltabex.android.home.HomeViewModel
import com.app.core.referral.RedeemClickListener
import com.app.core.referral.ReferralHistoryAdapter
import com.app.core.referral.ReferralPopup
import ai.meltabex.android.util.enable
import ai.meltabex.android.util.observe
import ai.meltabex.android.util.pref
import ai.meltabex.android.util.textView
import ai.meltabex.android.util.toRupee
import ai.meltabex.android.util.visible
import com.app.core.wellness.WellnessHomeViewModel
import org.json.JSONObject

class InviteFriendsFragment : BaseBindingFragment<FragmentInviteFriendsBinding, WellnessHomeViewModel>() {

    override fun getLayoutResId(): Int = R.layout.fragment_invite_friends

    override fun getViewModelClass(): Class<WellnessHomeViewModel> = WellnessHomeViewModel::class.java

    /**
     * Scoped to the hosting activity, so other fragments of that activity share this instance; it
     * must be set in onCreate, before onActivityCreated reads it.
     */
    lateinit var newHomeViewModel: HomeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        newHomeViewModel = ViewModelProviders.of(this.requireActivity()).get(HomeViewModel::class.java)
    }

    override fun onResume() {
        super.onResume()
        setAppBarVisible(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The top progress stays until referral info arrives, and the middle and bottom groups
        // stay hidden until the history has at least one entry.
        binding.topProgress.visible = true
        binding.middleGroup.visible = false
        binding.bottomGroup.visible = false
        binding.viewAll.setOnClickListener(NavigationClickListener(0)) // referral history
        binding.viewPendingReward.setOnClickListener(NavigationClickListener(1)) // pending reward
        viewModel?.fetchReferral()
        viewModel?.fetchReferralReward()
        viewModel?.fetchReferralHistory()
        viewModel?.referralData?.observe(viewLifecycleOwner, StateObserver(0))
        observe(newHomeViewModel.referralStatusData) {
            it?.handle { }
        }
        viewModel?.referralRewardData?.observe(viewLifecycleOwner, StateObserver(1))

        viewModel?.referralHistoryData?.observe(viewLifecycleOwner, Observer {
            it?.data?.let { body ->
                showReferralHistory(body.referrals.history)
            }
        })

        // The preference is cleared before the refresh, so the referral status is refreshed only
        // on the visit that first finds the flag set.
        if (pref.firsTimeReferral) {
            pref.firsTimeReferral = false
            newHomeViewModel.refreshReferralStatus()
        }
    }

    private fun showRewardSummary(response: ReferralRewardResponse) {
        binding.buttonRedeem.enable(response.availableBalance > 0)
        // The info line shows when the balance is exceeding or something is processing. With a
        // processingBalance of 50, the text set below replaces exceedInfoText with the processing
        // message, even when exceeding is also true.
        binding.textViewInfo.visible = response.exceeding || response.processingBalance > 0
        binding.textViewReferralReward.text = response.availableBalance.toRupee()
        binding.textViewClaimedRewardAmount.text = response.totalClaimedAmount.toRupee()
        binding.textViewPendingRewardAmount.text = response.pendingBalance.toRupee()
        binding.textViewInfo.text = response.exceedInfoText

        if (response.processingBalance > 0)
            binding.textViewInfo.text = getString(R.string.processing_balance,
                response.processingBalance.toRupee())

        binding.buttonRedeem.setOnClickListener(RedeemClickListener(this, response))
    }

    private fun showReferralInfo(response: ReferralResponse?) {
        if (response == null) return
        binding.textViewReferralCode.text = response.refferalCode
        binding.textViewReferralText.textView(response.descrription)
        binding.textViewReferralLink.text = response.channelLink

        // Share sends userShareDescription as text, while copy puts only channelLink on the
        // clipboard.
        binding.shareBtn.setOnClickListener(ShareClickListener(0, response)) // share
        binding.copyString.setOnClickListener(ShareClickListener(1, response)) // copy
    }

    private fun showReferralHistory(list: List<ReferralItemResponse.Referrals.History>) {
        val adapter = ReferralHistoryAdapter().apply {
            // A History entry opens a popup with its details, and any other item type opens the
            // full history screen.
            onItemClick = { _, _, item ->
                if (item is ReferralItemResponse.Referrals.History) {
                    ReferralPopup.showPopUp(item, context)
                } else {
                    navController().navigate(R.id.referralHistoryFragment2)
                }
            }
        }

        // Exactly six entries mean more exist, so five are listed and view all is shown. With four
        // entries, all four are listed and view all stays hidden.
        binding.viewAll.visible = list.size == 6


        binding.recyclerViewRewards.adapter = adapter
        binding.middleGroup.visible = list.isNotEmpty()
        binding.bottomGroup.visible = list.isNotEmpty()
        // with six items only the first five are listed, the rest is reached via view all
        if (list.size == 6) adapter.append(list.subList(0, 5))
        else adapter.append(list)
    }

    /**
     * Casts each state without a check, according to mode: 0 expects Resource<ReferralResponse>
     * and drives the top progress, and 1 expects Resource<ReferralRewardResponse>. The mode given
     * must match the type of the observed data.
     */
    inner class StateObserver<T>(val mode: Int) : Observer<T> {
        override fun onChanged(state: T?) {
            when (mode) {
                0 -> (state as Resource<ReferralResponse>).let {
                    binding.topProgress.visible = it.status == Resource.Status.LOADING
                    if (it.status == Resource.Status.SUCCESS) showReferralInfo(it.data)
                    if (it.status == Resource.Status.ERROR) {

                    }
                }
                1 -> (state as Resource<ReferralRewardResponse>).let {
                    // A SUCCESS reward state must carry data, because it is forced non-null here.
                    if (it.status == Resource.Status.SUCCESS) showRewardSummary(it.data!!)
                }
            }
        }
    }

    inner class ShareClickListener(val mode: Int, val response: ReferralResponse): View.OnClickListener {
        override fun onClick(v: View?) {
            when (mode) {
                //share
                0 -> {
                    // The event is tracked before the share or clipboard action runs, and the view
                    // model's user id is sent as the referee id.
                    eventTracker.trackEvent("Referral_link_shared",
                        JSONObject().apply { put("Referee User Id", viewModel?.userId);put("Platform",
                            "Android") })

                    // A plain ACTION_SEND with no chooser wrapped around it, so the system
                    // resolves or asks which app receives the text.
                    Intent(Intent.ACTION_SEND).apply {
                        action = Intent.ACTION_SEND
                        putExtra(Intent.EXTRA_TEXT, response.userShareDescription)
                        type = "text/plain"
                    }.also {
                        startActivity(it)
                    }
                }
                //copy
                1 -> {
                    eventTracker.trackEvent("Referral_link_copied",
                        JSONObject().apply { put("Referee User Id", viewModel?.userId);put("Platform",
                            "Android") })

                    val clipboard = requireContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData
                        .newPlainText("referral",response.channelLink)
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(requireActivity(), "Copied", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Mode 0 logs a history-click event and opens the referral history, and mode 1 opens the
     * pending-reward screen without tracking.
     */
    inner class NavigationClickListener(val mode: Int): View.OnClickListener {
        override fun onClick(v: View?) {
            when (mode) {
                // Referral_history_click
                0 -> {
                    eventTracker.trackEvent("Referral_history_click")
                    navController().navigate(R.id.referralHistoryFragment2)
                }

                //pending reward
                1 -> {
                    navController().navigate(R.id.fragmentPendingReward)
                }
            }
        }

    }
}
