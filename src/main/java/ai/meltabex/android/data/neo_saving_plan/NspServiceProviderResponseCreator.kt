/*
 * Rebuilds NspServiceProviderResponse from a Parcel through its Parcel constructor, and makes
 * null-filled arrays of the requested size.
 */
package ai.meltabex.android.data.neo_saving_plan

import android.os.Parcel
import android.os.Parcelable

class NspServiceProviderResponseCreator : Parcelable.Creator<NspServiceProviderResponse> {
    override fun createFromParcel(parcel: Parcel) = NspServiceProviderResponse(parcel)
    override fun newArray(size: Int): Array<NspServiceProviderResponse?> = arrayOfNulls(size)
}
