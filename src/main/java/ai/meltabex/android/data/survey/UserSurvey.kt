/*
 * Links a survey category and question group to the enabled flag.
 */
package ai.meltabex.android.data.survey

import androidx.annotation.Keep

@Keep
data class UserSurvey(
    val isUserQuestionAndAnswerEnabled : Boolean,
    val category : String,
    val questionGroupId : String
)
