/*
 * Carries six strings from a service-provider reply and parcels them as strings in declaration
 * order. The Parcel constructor reads them back in that same order, and CREATOR builds instances
 * through it.
 */
package ai.meltabex.android.data.savingplandetail2

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class NspServiceProviderResponse(
    val actcode: String,
    val description: String,
    val fedId: String,
    val merchantID: String,
    val merchantRefNum: String,
    val status: String,
) : Parcelable {
    /**
     * Reads strings in the order writeToParcel writes them. Any !! throws if that slot was written
     * as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    /**
     * This write order is the only layout the constructor understands, so it must not be changed
     * alone.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(actcode)
        parcel.writeString(description)
        parcel.writeString(fedId)
        parcel.writeString(merchantID)
        parcel.writeString(merchantRefNum)
        parcel.writeString(status)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NspServiceProviderResponse> {
        override fun createFromParcel(parcel: Parcel): NspServiceProviderResponse {
            return NspServiceProviderResponse(parcel)
        }

        override fun newArray(size: Int): Array<NspServiceProviderResponse?> {
            return arrayOfNulls(size)
        }
    }
}
