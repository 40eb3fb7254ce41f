/*
 * Holds a nullable list of survey entries plus a flag enabling the feature.
 */
package ai.meltabex.android.data.survey

import androidx.annotation.Keep

@Keep
data class UserSurveyResponse(
    val questionAndAnswerResponses: List<UserSurvey>?,
    val isUserQuestionAndAnswerEnabled: Boolean
)
