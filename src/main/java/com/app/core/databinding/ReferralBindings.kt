/*
 * Holds the views of the invite-friends and pending-reward screens, each looked up once from the
 * root given to bind. Unlike the ViewDataBinding classes elsewhere, these are plain classes that
 * only keep the root and its children.
 */
package com.app.core.databinding

import ai.meltabex.android.R
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The data binding of fragment_invite_friends. */
class FragmentInviteFriendsBinding private constructor(val root: View) {
    /**
     * findViewById returns null for an id the layout lacks, and assigning that to a non-null
     * property throws at bind time, so every id listed here must exist in the inflated layout.
     */
    val topProgress: View = root.findViewById(R.id.topProgress)
    val middleGroup: View = root.findViewById(R.id.middleGroup)
    val bottomGroup: View = root.findViewById(R.id.bottomGroup)
    val viewAll: View = root.findViewById(R.id.viewAll)
    val viewPendingReward: View = root.findViewById(R.id.viewPendingReward)
    val shareBtn: View = root.findViewById(R.id.shareBtn)
    val copyString: View = root.findViewById(R.id.copyString)
    val buttonRedeem: View = root.findViewById(R.id.buttonRedeem)
    val textViewInfo: TextView = root.findViewById(R.id.textViewInfo)
    val textViewReferralReward: TextView = root.findViewById(R.id.textViewReferralReward)
    val textViewClaimedRewardAmount: TextView = root.findViewById(R.id.textViewClaimedRewardAmount)
    val textViewPendingRewardAmount: TextView = root.findViewById(R.id.textViewPendingRewardAmount)
    val textViewReferralCode: TextView = root.findViewById(R.id.textViewReferralCode)
    val textViewReferralText: TextView = root.findViewById(R.id.textViewReferralText)
    val textViewReferralLink: TextView = root.findViewById(R.id.textViewReferralLink)
    val recyclerViewRewards: RecyclerView = root.findViewById(R.id.recyclerViewRewards)

    /**
     * The constructor is private, so bind is the only way to get a binding from a view.
     */
    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentInviteFriendsBinding(view)
    }
}

/** The data binding of fragment_pending_reward. */
class FragmentPendingRewardBinding private constructor(val root: View) {
    /**
     * Same rule as the invite binding: an id absent from the layout fails when bind runs.
     */
    val textViewPendingRewardAvailable: TextView = root.findViewById(R.id.textViewPendingRewardAvailable)
    val textViewSavingPlanCount: TextView = root.findViewById(R.id.textViewSavingPlanCount)
    val textViewPendingPlanCount: TextView = root.findViewById(R.id.textViewPendingPlanCount)
    val textViewFailedCount: TextView = root.findViewById(R.id.textViewFailedCount)
    val textViewTitle: TextView = root.findViewById(R.id.textViewTitle)
    val textViewDesc: TextView = root.findViewById(R.id.textViewDesc)

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentPendingRewardBinding(view)
    }
}
