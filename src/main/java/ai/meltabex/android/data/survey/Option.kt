/*
 * Survey answer choice, made Parcelable by the @Parcelize plugin so it can travel in a Bundle.
 */
package ai.meltabex.android.data.survey

import android.os.Parcelable

import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class Option(
    val nextQuestionId: String?,
    val option: String,
    val optionId: String,
    val optionType: String
):Parcelable{
    /**
     * Shared label constant, static through the companion object.
     */
    companion object {
        const val OTHERS = "Others"
    }
}
