/*
 * Holds one service-provider record that Gson fills from JSON using each SerializedName key, and
 * lets Android pass it between components as a Parcel. The secondary constructor rebuilds the
 * record by reading ten strings back in the same order that writeToParcel writes them. The
 * companion CREATOR hands that constructor to the framework.
 */
package ai.meltabex.android.data.neo_saving_plan

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class NspServiceProviderResponse(
    @SerializedName("actcode") var actcode: String = "",
    @SerializedName("description") var description: String = "",
    @SerializedName("fedId") var fedId: String = "",
    @SerializedName("goalCreateDate") var goalCreateDate: String?,
    @SerializedName("merchantID") var merchantID: String = "",
    @SerializedName("merchantRefNum") var merchantRefNum: String = "",
    @SerializedName("nextSIDate") var nextSIDate: String?,
    @SerializedName("otherData") var otherData: String? = "",
    @SerializedName("status") var status: String = "",
    @SerializedName("targetDate") var targetDate: String?,
) : Parcelable {

    /**
     * Reads the strings by position, so this order must match writeToParcel field for field.
     * orEmpty turns a null read into an empty string, so a null goalCreateDate, nextSIDate or
     * targetDate comes back as "" after a round trip.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().orEmpty(),
        parcel.readString().orEmpty(),
        parcel.readString().orEmpty(),
        parcel.readString().orEmpty(),
        parcel.readString().orEmpty(),
        parcel.readString().orEmpty(),
        parcel.readString().orEmpty(),
        parcel.readString().orEmpty(),
        parcel.readString().orEmpty(),
        parcel.readString().orEmpty(),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(actcode)
        parcel.writeString(description)
        parcel.writeString(fedId)
        parcel.writeString(goalCreateDate)
        parcel.writeString(merchantID)
        parcel.writeString(merchantRefNum)
        parcel.writeString(nextSIDate)
        parcel.writeString(otherData)
        parcel.writeString(status)
        parcel.writeString(targetDate)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Parcelable framework looks up by
         * that name.
         */
        @JvmField val CREATOR = NspServiceProviderResponseCreator()
    }
}
