/*
 * Models the JSON body of a wellness rewards list as Kotlin data classes that Gson fills by
 * reflection, with each property bound to its JSON key through @SerializedName. The top-level
 * response holds five reward lists (current challenges, eligible, pending, claimed and expired)
 * plus display texts, flags and counters. Each list element type nests its own RewardConfig with
 * the same field set. Those five config classes are therefore distinct types, and one cannot be
 * passed where another is expected without copying fields across. Every class carries @Keep so
 * that shrinking keeps the class and field names that reflection needs, and no class here adds
 * logic beyond what data classes generate.
 */
package ai.meltabex.android.data.neo_saving_plan

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Gson builds this from the top-level JSON object and maps each JSON array element by element into
 * the nested types below. vpaIds holds plain strings, and the generated equals compares all 21
 * properties, with the lists compared element by element. isMonthlyBudgetSet is the only property
 * declared nullable, so it is the one value the type system makes callers null-check. The Int
 * counters pastDays and savingTransactionCount need whole JSON numbers: a value such as 3.5 makes
 * Gson fail the whole parse rather than round it.
 */
@Keep
data class WellnessRewardsListResponse(
    @SerializedName("claimedRewards")
    val claimedRewards: List<ClaimedReward>,
    @SerializedName("currentRewardsChallenge")
    val currentRewardsChallenge: List<CurrentRewardsChallenge>,
    @SerializedName("displayMessage")
    val displayMessage: String,
    @SerializedName("displayChallengeId")
    val displayChallengeId: String,
    @SerializedName("eligibleRewards")
    val eligibleRewards: List<EligibleReward>,
    @SerializedName("expiredRewards")
    val expiredRewards: List<ExpiredReward>,
    @SerializedName("vpaIds")
    val vpaIds: List<String>,
    @SerializedName("headerMessage")
    val headerMessage: String,
    @SerializedName("headerMessage2")
    val headerMessage2: String,
    @SerializedName("isDisable")
    val isDisable: Boolean,
    @SerializedName("isMonthlyBudgetSet")
    val isMonthlyBudgetSet: Boolean?,
    @SerializedName("pastDays")
    val pastDays: Int,
    @SerializedName("pendingRewards")
    val pendingRewards: List<PendingReward>,
    @SerializedName("savingTransactionCount")
    val savingTransactionCount: Int,
    @SerializedName("score")
    val score: Double,
    @SerializedName("title")
    val title: String,
    @SerializedName("userFirstName")
    val userFirstName: String,
    @SerializedName("validVPA")
    val validVPA: String,
    @SerializedName("dialogueHeader")
    val dialogueHeader: String,
    @SerializedName("dialogueMessage")
    val dialogueMessage: String,

    @SerializedName("dialogueContent")
    val dialogueContent: String,
) {


    // Element type of eligibleRewards, and the widest of the five element types at 18 properties.
    // It is the only one that also carries id, createdOn and lastModifiedOn next to rewardId.
    // status and rewardType arrive as free text rather than an enum, so a value the client does
    // not expect still parses, and any branching on them happens in string comparisons elsewhere.
    // expiryDateTime, createdOn and lastModifiedOn are Long, so JSON numbers beyond Int range
    // still fit.
    @Keep
    data class EligibleReward(
        @SerializedName("amount")
        val amount: Double,
        @SerializedName("id")
        val id: String,
        @SerializedName("cashbackText")
        val cashbackText: String,
        @SerializedName("cashbackText1")
        val cashbackText1: String,
        @SerializedName("cashbackText2")
        val cashbackText2: String,
        @SerializedName("imageUrlLink")
        val imageUrlLink: String,
        @SerializedName("completionMessage")
        val completionMessage: String,
        @SerializedName("currentMessage")
        val currentMessage: String,
        @SerializedName("expiryDateTime")
        val expiryDateTime: Long,
        @SerializedName("index")
        val index: Int,
        @SerializedName("neoUserId")
        val neoUserId: String,
        @SerializedName("rewardConfig")
        val rewardConfig: RewardConfig,
        @SerializedName("rewardId")
        val rewardId: String,
        @SerializedName("rewardType")
        val rewardType: String,
        @SerializedName("status")
        val status: String,
        @SerializedName("viewText")
        val viewText: String,

        @SerializedName("createdOn")
        val createdOn: Long,
        @SerializedName("lastModifiedOn")
        val lastModifiedOn: Long
    ) {
        /**
         * Per-reward configuration nested inside each eligible reward, with 17 properties that
         * also appear, under the same keys and types, in every other RewardConfig in this file.
         * isDummyStatus is typed as String even though its name reads like a flag: Gson's string
         * reading accepts a JSON boolean and stores it as text, so true arrives as "true". min,
         * max and amount are Double, so a JSON integer such as 100 is held as 100.0. days, index
         * and transactionsPerWeek are Int and need whole numbers.
         */
        @Keep
        data class RewardConfig(
            @SerializedName("amount")
            val amount: Double,
            @SerializedName("cashbackText")
            val cashbackText: String,
            @SerializedName("challengeDurationType")
            val challengeDurationType: String,
            @SerializedName("challengeType")
            val challengeType: String,
            @SerializedName("days")
            val days: Int,
            @SerializedName("expireForNewUser")
            val expireForNewUser: Boolean,
            @SerializedName("id")
            val id: String,
            @SerializedName("index")
            val index: Int,
            @SerializedName("isDummyStatus")
            val isDummyStatus: String,
            @SerializedName("isNotActive")
            val isNotActive: Boolean,
            @SerializedName("max")
            val max: Double,
            @SerializedName("min")
            val min: Double,

            @SerializedName("retainForOldUser")
            val retainForOldUser: Boolean,
            @SerializedName("rewardId")
            val rewardId: String,
            @SerializedName("rewardType")
            val rewardType: String,
            @SerializedName("transactionsPerWeek")
            val transactionsPerWeek: Int,
            @SerializedName("viewText")
            val viewText: String
        )
    }

    // Element type of pendingRewards, with 15 properties. It lacks the id, createdOn and
    // lastModifiedOn that EligibleReward has. Apart from its nested config type, its shape matches
    // ClaimedReward, but the two remain separate classes. A pending item therefore cannot be
    // placed in the claimed list without building a new ClaimedReward from its fields.
    @Keep
    data class PendingReward(
        @SerializedName("amount")
        val amount: Double,
        @SerializedName("cashbackText")
        val cashbackText: String,
        @SerializedName("cashbackText1")
        val cashbackText1: String,
        @SerializedName("cashbackText2")
        val cashbackText2: String,
        @SerializedName("imageUrlLink")
        val imageUrlLink: String,
        @SerializedName("completionMessage")
        val completionMessage: String,
        @SerializedName("currentMessage")
        val currentMessage: String,
        @SerializedName("expiryDateTime")
        val expiryDateTime: Long,
        @SerializedName("index")
        val index: Int,
        @SerializedName("neoUserId")
        val neoUserId: String,
        @SerializedName("rewardConfig")
        val rewardConfig: RewardConfig,
        @SerializedName("rewardId")
        val rewardId: String,
        @SerializedName("rewardType")
        val rewardType: String,
        @SerializedName("status")
        val status: String,
        @SerializedName("viewText")
        val viewText: String
    ) {
        /**
         * Configuration nested in each pending reward, matching EligibleReward.RewardConfig field
         * for field but declared as its own type. Gson skips JSON keys that no property declares.
         * A key added to the server config is therefore read only by the RewardConfig copies that
         * declare it, so a change meant for all lists has to be repeated in each of the five
         * nested classes.
         */
        @Keep
        data class RewardConfig(
            @SerializedName("amount")
            val amount: Double,
            @SerializedName("cashbackText")
            val cashbackText: String,
            @SerializedName("challengeDurationType")
            val challengeDurationType: String,
            @SerializedName("challengeType")
            val challengeType: String,
            @SerializedName("days")
            val days: Int,
            @SerializedName("expireForNewUser")
            val expireForNewUser: Boolean,
            @SerializedName("id")
            val id: String,
            @SerializedName("index")
            val index: Int,
            @SerializedName("isDummyStatus")
            val isDummyStatus: String,
            @SerializedName("isNotActive")
            val isNotActive: Boolean,
            @SerializedName("max")
            val max: Double,
            @SerializedName("min")
            val min: Double,
            @SerializedName("retainForOldUser")
            val retainForOldUser: Boolean,
            @SerializedName("rewardId")
            val rewardId: String,
            @SerializedName("rewardType")
            val rewardType: String,
            @SerializedName("transactionsPerWeek")
            val transactionsPerWeek: Int,
            @SerializedName("viewText")
            val viewText: String
        )
    }

    // Element type of claimedRewards. Its 15 properties carry the same keys and types as
    // PendingReward, which lets the same display fields (cashbackText, cashbackText1,
    // cashbackText2, imageUrlLink, viewText) be read from either list. Generated equals and
    // hashCode cover all 15 properties, including the nested config, so two claimed items compare
    // equal only when every field, config included, matches.
    @Keep
    data class ClaimedReward(
        @SerializedName("amount")
        val amount: Double,
        @SerializedName("cashbackText")
        val cashbackText: String,
        @SerializedName("cashbackText1")
        val cashbackText1: String,
        @SerializedName("cashbackText2")
        val cashbackText2: String,
        @SerializedName("imageUrlLink")
        val imageUrlLink: String,
        @SerializedName("completionMessage")
        val completionMessage: String,
        @SerializedName("currentMessage")
        val currentMessage: String,
        @SerializedName("expiryDateTime")
        val expiryDateTime: Long,
        @SerializedName("index")
        val index: Int,
        @SerializedName("neoUserId")
        val neoUserId: String,
        @SerializedName("rewardConfig")
        val rewardConfig: RewardConfig,
        @SerializedName("rewardId")
        val rewardId: String,
        @SerializedName("rewardType")
        val rewardType: String,
        @SerializedName("status")
        val status: String,
        @SerializedName("viewText")
        val viewText: String
    ) {
        /**
         * Configuration nested in each claimed reward, identical in keys and types to the other
         * four RewardConfig classes. Because it is a separate nested type, code written against
         * PendingReward.RewardConfig or EligibleReward.RewardConfig will not accept an instance of
         * this one.
         */
        @Keep
        data class RewardConfig(
            @SerializedName("amount")
            val amount: Double,
            @SerializedName("cashbackText")
            val cashbackText: String,
            @SerializedName("challengeDurationType")
            val challengeDurationType: String,
            @SerializedName("challengeType")
            val challengeType: String,
            @SerializedName("days")
            val days: Int,
            @SerializedName("expireForNewUser")
            val expireForNewUser: Boolean,
            @SerializedName("id")
            val id: String,
            @SerializedName("index")
            val index: Int,
            @SerializedName("isDummyStatus")
            val isDummyStatus: String,
            @SerializedName("isNotActive")
            val isNotActive: Boolean,
            @SerializedName("max")
            val max: Double,
            @SerializedName("min")
            val min: Double,
            @SerializedName("retainForOldUser")
            val retainForOldUser: Boolean,
            @SerializedName("rewardId")
            val rewardId: String,
            @SerializedName("rewardType")
            val rewardType: String,
            @SerializedName("transactionsPerWeek")
            val transactionsPerWeek: Int,
            @SerializedName("viewText")
            val viewText: String
        )
    }

    // Element type of expiredRewards, with 16 properties: the shared 15 plus expiryString. That
    // makes it the only element type holding an expiry as text alongside the numeric
    // expiryDateTime. The two are separate JSON keys, and nothing here derives one from the other,
    // so each is only as current as the server sends it.
    @Keep
    data class ExpiredReward(
        @SerializedName("amount")
        val amount: Double,
        @SerializedName("cashbackText")
        val cashbackText: String,
        @SerializedName("cashbackText1")
        val cashbackText1: String,
        @SerializedName("cashbackText2")
        val cashbackText2: String,
        @SerializedName("imageUrlLink")
        val imageUrlLink: String,
        @SerializedName("completionMessage")
        val completionMessage: String,
        @SerializedName("currentMessage")
        val currentMessage: String,
        @SerializedName("expiryDateTime")
        val expiryDateTime: Long,
        @SerializedName("index")
        val index: Int,
        @SerializedName("neoUserId")
        val neoUserId: String,
        @SerializedName("rewardConfig")
        val rewardConfig: RewardConfig,
        @SerializedName("rewardId")
        val rewardId: String,
        @SerializedName("rewardType")
        val rewardType: String,
        @SerializedName("status")
        val status: String,
        @SerializedName("viewText")
        val viewText: String,
        @SerializedName("expiryString")
        val expiryString: String
    ) {
        /**
         * Configuration nested in each expired reward, with the same 17 keys and types as every
         * other RewardConfig here. The flags expireForNewUser, retainForOldUser and isNotActive
         * are plain Booleans read straight from JSON. Nothing in this class combines or checks
         * them against each other.
         */
        @Keep
        data class RewardConfig(
            @SerializedName("amount")
            val amount: Double,
            @SerializedName("cashbackText")
            val cashbackText: String,
            @SerializedName("challengeDurationType")
            val challengeDurationType: String,
            @SerializedName("challengeType")
            val challengeType: String,
            @SerializedName("days")
            val days: Int,
            @SerializedName("expireForNewUser")
            val expireForNewUser: Boolean,
            @SerializedName("id")
            val id: String,
            @SerializedName("index")
            val index: Int,
            @SerializedName("isDummyStatus")
            val isDummyStatus: String,
            @SerializedName("isNotActive")
            val isNotActive: Boolean,
            @SerializedName("max")
            val max: Double,
            @SerializedName("min")
            val min: Double,
            @SerializedName("retainForOldUser")
            val retainForOldUser: Boolean,
            @SerializedName("rewardId")
            val rewardId: String,
            @SerializedName("rewardType")
            val rewardType: String,
            @SerializedName("transactionsPerWeek")
            val transactionsPerWeek: Int,
            @SerializedName("viewText")
            val viewText: String
        )
    }

    // Element type of currentRewardsChallenge, with 16 properties: the shared 15 plus
    // participationMessage, which no other element type declares. It does not carry expiryString
    // or the timestamps that EligibleReward adds. Code that moves a challenge into another list
    // must therefore drop or supply those fields itself.
    @Keep
    data class CurrentRewardsChallenge(
        @SerializedName("amount")
        val amount: Double,
        @SerializedName("cashbackText")
        val cashbackText: String,
        @SerializedName("cashbackText1")
        val cashbackText1: String,
        @SerializedName("cashbackText2")
        val cashbackText2: String,
        @SerializedName("imageUrlLink")
        val imageUrlLink: String,
        @SerializedName("completionMessage")
        val completionMessage: String,
        @SerializedName("currentMessage")
        val currentMessage: String,
        @SerializedName("expiryDateTime")
        val expiryDateTime: Long,
        @SerializedName("index")
        val index: Int,
        @SerializedName("neoUserId")
        val neoUserId: String,
        @SerializedName("participationMessage")
        val participationMessage: String,
        @SerializedName("rewardConfig")
        val rewardConfig: RewardConfig,
        @SerializedName("rewardId")
        val rewardId: String,
        @SerializedName("rewardType")
        val rewardType: String,
        @SerializedName("status")
        val status: String,
        @SerializedName("viewText")
        val viewText: String
    ) {
        /**
         * Configuration nested in each current challenge, the last of the five identical
         * RewardConfig declarations. Like the others, it is a plain data class, so copy can change
         * single fields while keeping the rest, and equality compares all 17 properties.
         */
        @Keep
        data class RewardConfig(
            @SerializedName("amount")
            val amount: Double,
            @SerializedName("cashbackText")
            val cashbackText: String,
            @SerializedName("challengeDurationType")
            val challengeDurationType: String,
            @SerializedName("challengeType")
            val challengeType: String,
            @SerializedName("days")
            val days: Int,
            @SerializedName("expireForNewUser")
            val expireForNewUser: Boolean,
            @SerializedName("id")
            val id: String,
            @SerializedName("index")
            val index: Int,
            @SerializedName("isDummyStatus")
            val isDummyStatus: String,
            @SerializedName("isNotActive")
            val isNotActive: Boolean,
            @SerializedName("max")
            val max: Double,
            @SerializedName("min")
            val min: Double,
            @SerializedName("retainForOldUser")
            val retainForOldUser: Boolean,
            @SerializedName("rewardId")
            val rewardId: String,
            @SerializedName("rewardType")
            val rewardType: String,
            @SerializedName("transactionsPerWeek")
            val transactionsPerWeek: Int,
            @SerializedName("viewText")
            val viewText: String
        )
    }
}
