/*
 * Holds one survey's display texts, its questions and its button settings, and flattens them into
 * an Android Parcel and back. writeToParcel and the Parcel constructor must handle the fields in
 * exactly the same order, because a Parcel carries no field names. CREATOR connects the two for
 * the platform.
 */
package ai.meltabex.android.data.survey

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.parcelableCreator

@Keep
data class Survey(
    val backgroundImage : String,
    val buttonText : String,
    val content : String,
    val questionGroupId : String,
    val questions : List<Question>,
    val surveyName : String,
    val tip : String,
    val title : String,
    var buttonType: String?,
    var buttonNavigation : String
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel wrote them. Every string except buttonType is
     * forced non-null, so reading a null into any of them throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        kotlin.run {
            // Count followed by the questions, each written without a null marker
            var count = parcel.readInt()
            // A count of 0 gives an empty list, and a negative count makes the ArrayList
            // constructor throw.
            val list = ArrayList<Question>(count)
            while (count != 0) {
                list.add(parcelableCreator<Question>().createFromParcel(parcel))
                count--
            }
            list
        },
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(backgroundImage)
        parcel.writeString(buttonText)
        parcel.writeString(content)
        parcel.writeString(questionGroupId)
        parcel.writeInt(questions.size)
        for (question in questions) {
            question.writeToParcel(parcel, 0)
        }
        parcel.writeString(surveyName)
        parcel.writeString(tip)
        parcel.writeString(title)
        // This is the only string the constructor reads back as nullable.
        parcel.writeString(buttonType)
        parcel.writeString(buttonNavigation)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Survey> {
        override fun createFromParcel(parcel: Parcel): Survey {
            return Survey(parcel)
        }

        override fun newArray(size: Int): Array<Survey?> {
            return arrayOfNulls(size)
        }
    }
}
