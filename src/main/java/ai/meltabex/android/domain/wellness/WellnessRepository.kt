/*
 * Wraps the wellness endpoints in blocking ServiceProvider calls, all through get and post. Both
 * pass a TypeToken of the reified type, so generic replies such as List<SmartTip> or Map<String,
 * Double> keep their type arguments. A few calls reshape the reply: salary and editSalary pull the
 * income out of a nested response, and saveBudget and requestPlan read one key from a map.
 */
package ai.meltabex.android.domain.wellness

import ai.meltabex.android.data.ServiceProvider
import ai.meltabex.android.data.home.WellnessHomeResponse
import ai.meltabex.android.data.rewards.RewardCheckResponse
import ai.meltabex.android.data.wellness.EditSalaryRequest
import ai.meltabex.android.data.wellness.UserRewardToken
import ai.meltabex.android.data.wellness.UserSalaryResponse
import ai.meltabex.android.data.wellness.UserWellnessRecipesResponse
import ai.meltabex.android.data.wellness.WellnessLearnAndGrowResponse
import ai.meltabex.android.data.wellness.WellnessScoreConfigResponse
import ai.meltabex.android.data.wellness.WellnessScoreResponse
import app.shared.core.data.wellness.WellnessAssessment
import app.shared.core.data.wellness.WellnessResponse
import app.shared.core.home.SmartTip
import com.google.gson.reflect.TypeToken

/** The wellness endpoints. The network calls block: run them off the main thread. */
class WellnessRepository(private val serviceProvider: ServiceProvider) {

    /** Where the user stands: checkpoint, locationSet, questionnaireSubmitted, assessmentCompleted, name. */
    class Checkpoint(val checkpoint: Int, val locationSet: Boolean, val questionnaireSubmitted: Boolean, val assessmentCompleted: Boolean, val name: String?)

    /**
     * object : TypeToken<T>() captures the real type only because get is inline and T is reified.
     */
    private inline fun <reified T> get(path: String): T = serviceProvider.call("GET", path, null, object : TypeToken<T>() {}.type)

    private inline fun <reified T> post(path: String, body: Any): T = serviceProvider.call("POST", path, body, object : TypeToken<T>() {}.type)

    fun checkpoint(): Checkpoint = get("wellness/checkpoint")
    fun questionnaire(): WellnessResponse = get("wellness/questionnaire")
    /**
     * Both salary calls return the value through income, so a missing income reads as 0.
     */
    fun salary(): Int = income(get("wellness/salary"))
    fun editSalary(request: EditSalaryRequest): Int = income(post("wellness/salary", request))
    fun submitAssessment(assessment: WellnessAssessment): UserWellnessRecipesResponse = post("wellness/assessment", assessment)
    fun score(): WellnessScoreResponse = get("wellness/score")
    /**
     * budget must be a whole-number string, or toLong throws NumberFormatException. It is sent as
     * a Long, and the reply is read back as a Double and truncated: "1500" sends 1500, and a reply
     * of 1500.0 returns 1500. A reply without budget throws NullPointerException.
     */
    fun saveBudget(budget: String): Long = post<Map<String, Double>>("wellness/budget", mapOf("budget" to budget.toLong()))["budget"]!!.toLong()
    fun recipes(): UserWellnessRecipesResponse = get("wellness/recipes")
    fun home(): WellnessHomeResponse = get("wellness/home")
    fun learnAndGrow(): WellnessLearnAndGrowResponse = get("wellness/learn-and-grow")
    fun smartTips(): List<SmartTip> = get("wellness/smart-tips")
    fun scoreConfig(): WellnessScoreConfigResponse = get("wellness/score-config")
    fun rewardCheck(): RewardCheckResponse = get("wellness/reward-check")
    fun rewardToken(): UserRewardToken = get("wellness/reward-token")
    /**
     * Sends an empty JSON object. The result is true only when the reply's inProgress is true, and
     * false when it is false or absent.
     */
    fun requestPlan(): Boolean = post<Map<String, Boolean>>("wellness/plan-request", emptyMap<String, String>())["inProgress"] == true

    /**
     * A null at any step of userSmartDecisionMetaInfo, userUpdatedValue or income gives 0;
     * otherwise income goes through toInt.
     */
    private fun income(response: UserSalaryResponse) = response.userSmartDecisionMetaInfo?.userUpdatedValue?.income?.toInt() ?: 0
}
