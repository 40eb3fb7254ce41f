/*
 * Every field defaults to null, so an instance can be built with only some fields set. The var
 * fields can be filled in or replaced after creation, while the record metadata fields stay fixed.
 */
package ai.meltabex.android.data.survey

import androidx.annotation.Keep

@Keep
data class UserQuestionAndAnswer(
    var answerText : List<String>? = null,
    val createdOn : Long? = null,
    val id : String? = null,
    val isActive : Boolean? = null,
    val lastModifiedOn : Long? = null,
    val neoUserId : String? = null,
    var questionGroupId : String? = null,
    var questionId : String? = null,
    var questionText : String? = null,
    var questionType : String? = null,
    var submitType : String? = null,
    var surveyName : String? = null
)
