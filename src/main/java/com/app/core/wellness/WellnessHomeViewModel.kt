package com.app.core.wellness

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.data.local.SharedPrefSource
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.data.referral.PendingRewardResponse
import ai.meltabex.android.data.referral.ReferralItemResponse
import ai.meltabex.android.data.referral.ReferralResponse
import ai.meltabex.android.data.referral.ReferralRewardResponse
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

/** The wellness area's view model; here its referral part (issue 14): the code, balances, history and pending reward. */
class WellnessHomeViewModel(application: Application) : AndroidViewModel(application) {

    private val app = application as MeltabexNeobankApplication
    private val rewardsRepo = app.repoProvider.rewardsRepo

    val userId: String = app.sharedPrefSource.getString(SharedPrefSource.KEY_USER_ID)
    val referralData = MutableLiveData<Resource<ReferralResponse>?>()
    val referralRewardData = MutableLiveData<Resource<ReferralRewardResponse>?>()
    val referralHistoryData = MutableLiveData<Resource<ReferralItemResponse>?>()
    val pendingRewardData = MutableLiveData<Resource<PendingRewardResponse>?>()

    fun fetchReferral() = Resource.load(referralData) { rewardsRepo.referral() }

    fun fetchReferralReward() = Resource.load(referralRewardData) { rewardsRepo.referralReward() }

    /** The newest six: the screen lists five and offers "view all" when a sixth exists. */
    fun fetchReferralHistory() = Resource.load(referralHistoryData) { rewardsRepo.referralHistory(6) }

    fun fetchPendingReward() = Resource.load(pendingRewardData) { rewardsRepo.pendingReward() }
}
