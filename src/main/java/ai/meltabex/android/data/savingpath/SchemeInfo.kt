/*
 * Holds one saving scheme's terms, plus a mutable selected flag, and lets it pass between Android
 * components as a Parcel. writeToParcel and the Parcel constructor must handle the fields in the
 * same order. Booleans travel as 1 or 0 ints. The CREATOR companion rebuilds instances through
 * that constructor.
 */
package ai.meltabex.android.data.savingpath

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class SchemeInfo(
    var selected: Boolean = false,

    val fees: List<String>,
    val isMutualFund: Boolean,
    val minimumSave: Int,
    val minimumSubSave: Int,
    val monthlySaveAmount: Int,
    val neoMasterSavingPlanId: String,
    val risk: Int,
    val schemeId: String,
    val schemeName: String,
    val tenureInYears: Int,
    val userPercentage: Int,
    val interestRateYear: Int,
    val schemeDocUrl: String
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a reordered or added field
     * must change both. Each !! throws NullPointerException if the slot holds a null string or
     * list.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.createStringArrayList()!!,
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // selected is written first and read first, so a selection made on one screen survives the
        // trip.
        parcel.writeInt(if (selected) 1 else 0)
        parcel.writeStringList(fees)
        parcel.writeInt(if (isMutualFund) 1 else 0)
        parcel.writeInt(minimumSave)
        parcel.writeInt(minimumSubSave)
        parcel.writeInt(monthlySaveAmount)
        parcel.writeString(neoMasterSavingPlanId)
        parcel.writeInt(risk)
        parcel.writeString(schemeId)
        parcel.writeString(schemeName)
        parcel.writeInt(tenureInYears)
        parcel.writeInt(userPercentage)
        parcel.writeInt(interestRateYear)
        parcel.writeString(schemeDocUrl)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SchemeInfo> {
        override fun createFromParcel(parcel: Parcel): SchemeInfo {
            return SchemeInfo(parcel)
        }

        /**
         * Gives a sized array of nulls for the framework to fill.
         */
        override fun newArray(size: Int): Array<SchemeInfo?> {
            return arrayOfNulls(size)
        }
    }
}
