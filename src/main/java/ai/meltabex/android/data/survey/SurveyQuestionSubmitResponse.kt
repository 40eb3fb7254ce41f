/*
 * Pairs the enabled flag with the stored answer, which may be absent.
 */
package ai.meltabex.android.data.survey

import androidx.annotation.Keep

@Keep
data class SurveyQuestionSubmitResponse(
    val isUserQuestionAndAnswerEnabled : Boolean,
    val userQuestionAndAnswer : UserQuestionAndAnswer?
)
