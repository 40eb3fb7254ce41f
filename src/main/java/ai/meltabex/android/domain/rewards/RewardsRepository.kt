/*
 * Wraps the rewards and referral endpoints in blocking ServiceProvider calls. get and post pass
 * T::class.java, so each reply type here is a plain, non-generic class. howItWorks reads the steps
 * list out of a private holder class instead of asking for List<String>.
 */
package ai.meltabex.android.domain.rewards

import ai.meltabex.android.data.ServiceProvider
import ai.meltabex.android.data.neo_saving_plan.WellnessRewardsListResponse
import ai.meltabex.android.data.referral.PendingRewardResponse
import ai.meltabex.android.data.referral.ReferralClaimResponse
import ai.meltabex.android.data.referral.ReferralItemResponse
import ai.meltabex.android.data.referral.ReferralResponse
import ai.meltabex.android.data.referral.ReferralRewardResponse
import ai.meltabex.android.data.referral.ReferralValidVpaResponse
import ai.meltabex.android.data.referral.VpaListResponse
import ai.meltabex.android.data.rewards.ClaimRewardResponse
import ai.meltabex.android.data.rewards.ValidVpaResponse
import app.module.main.rewards.model.RewardsHeader

/** The user's rewards (per type: WELLNESS, SPENDING, SAVING) and referrals. The calls block: run them off the main thread. */
class RewardsRepository(private val serviceProvider: ServiceProvider) {

    /**
     * T::class.java erases type arguments, unlike the TypeToken that the other repositories use,
     * so a generic reply would lose its element type.
     */
    private inline fun <reified T> get(path: String): T = serviceProvider.call("GET", path, null, T::class.java)

    /**
     * The body is sent as given, a map in each caller below.
     */
    private inline fun <reified T> post(path: String, body: Any): T = serviceProvider.call("POST", path, body, T::class.java)

    fun header(): RewardsHeader = get("rewards/header")

    /** The rewards of [type], or of every type. */
    fun rewards(type: String? = null): WellnessRewardsListResponse = get("rewards" + type?.let { "?type=$it" }.orEmpty())

    /**
     * Parses the reply into HowItWorks and returns only its steps. For example, type SAVING gives
     * rewards/how-it-works?type=SAVING.
     */
    fun howItWorks(type: String): List<String> = get<HowItWorks>("rewards/how-it-works?type=$type").steps

    fun verifyRewardUpi(upi: String, userId: String): ValidVpaResponse =
        post("rewards/upi/verify", mapOf("upi" to upi, "userId" to userId))

    /**
     * Sends the same upi and userId as verifyRewardUpi, plus rewardId.
     */
    fun claimReward(upi: String, userId: String, rewardId: String): ClaimRewardResponse =
        post("rewards/claim", mapOf("upi" to upi, "userId" to userId, "rewardId" to rewardId))

    fun referral(): ReferralResponse = get("referral")

    fun referralReward(): ReferralRewardResponse = get("referral/reward")

    /** The newest [size] referrals, or all of them. */
    fun referralHistory(size: Int? = null): ReferralItemResponse = get("referral/history" + size?.let { "?size=$it" }.orEmpty())

    fun pendingReward(): PendingRewardResponse = get("referral/pending")

    fun upiIds(): VpaListResponse = get("referral/upi")

    fun verifyReferralUpi(upi: String): ReferralValidVpaResponse = post("referral/upi/verify", mapOf("upi" to upi))

    /**
     * amount goes into the body as a Double.
     */
    fun claimReferralReward(upi: String, amount: Double): ReferralClaimResponse =
        post("referral/claim", mapOf("upi" to upi, "amount" to amount))

    /**
     * Only its steps field is read, in howItWorks.
     */
    private class HowItWorks(val steps: List<String>)
}
