/*
 * Survey question as a Parcelable value, and since its choices are Option values the whole
 * question, choices included, can be parcelled.
 */
package ai.meltabex.android.data.survey

import android.os.Parcelable

import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class Question(
    val buttonText: String,
    val illustrationUrl: String?,
    val maxNoOfOptions: String,
    val nextQuestionId: String?,
    val optionText: String,
    val options: List<Option>?,
    val question:String,
    val questionId: String,
    val questionTips: String?,
    val questionTitle: String,
    val questionType: String,
    val isOptional: String?
): Parcelable {
    /**
     * Known questionType values; TEXT alone starts with a capital letter.
     */
    companion object {
        const val SINGLE_SELECT = "singleSelect"
        const val MULTI_SELECT  = "multiSelect"
        const val BOOLEAN = "boolean"
        const val TEXT = "Text"
    }
}
