/*
 * Holds the referral screens' request state as LiveData. Each view model keeps a private
 * MutableLiveData per request and exposes it read-only. Each load function hands that holder and a
 * repository call to Resource.load. The rewards repository is looked up on the application object
 * inside the call.
 */
package app.core.common.referral

import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.data.referral.ReferralClaimResponse
import ai.meltabex.android.data.referral.ReferralItemResponse
import ai.meltabex.android.data.referral.ReferralValidVpaResponse
import ai.meltabex.android.data.referral.VpaListResponse
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** The totals that come with the referral history. */
typealias ReferralDetail = ReferralItemResponse.Referrals

/**
 * Casts the Application to the app's own application class, so any other Application type throws a
 * ClassCastException.
 */
private fun Application.rewardsRepo() = (this as MeltabexNeobankApplication).repoProvider.rewardsRepo

/** Verify a UPI id, then claim the referral balance to it. */
class ReferralClaimViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * A new MutableLiveData holds null, so observers see null until the first request publishes.
     */
    private val verify = MutableLiveData<Resource<ReferralValidVpaResponse>?>()
    private val claim = MutableLiveData<Resource<ReferralClaimResponse>?>()

    /**
     * Exposed as LiveData so that only this class can publish verify results.
     */
    fun verifyResult(): LiveData<Resource<ReferralValidVpaResponse>?> = verify

    fun claimResult(): LiveData<Resource<ReferralClaimResponse>?> = claim

    /**
     * The UPI id is passed to the repository exactly as given, with no trimming or format check
     * here.
     */
    fun verifyUpi(upi: String) = Resource.load(verify) { getApplication<Application>().rewardsRepo().verifyReferralUpi(upi) }

    /**
     * This class does not track whether the id was verified. The amount goes as a Double.
     */
    fun claimReward(upi: String, amount: Double) =
        Resource.load(claim) { getApplication<Application>().rewardsRepo().claimReferralReward(upi, amount) }
}

/** The UPI ids the user has used. */
class ReferralUpiViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Nullable and starting at null, like the other holders here.
     */
    private val upi = MutableLiveData<Resource<VpaListResponse>?>()

    fun upiResult(): LiveData<Resource<VpaListResponse>?> = upi

    /**
     * The list is loaded only when this is called, never on creation.
     */
    fun loadUpiIds() = Resource.load(upi) { getApplication<Application>().rewardsRepo().upiIds() }
}

/** The whole referral history. */
class ReferralHistoryViewModel(application: Application) : AndroidViewModel(application) {
    private val history = MutableLiveData<Resource<ReferralItemResponse>?>()

    fun historyResult(): LiveData<Resource<ReferralItemResponse>?> = history

    /**
     * Each call publishes into the same holder, so observers see the latest result only.
     */
    fun loadHistory() = Resource.load(history) { getApplication<Application>().rewardsRepo().referralHistory() }
}
