/*
 * Holds one saving category record whose fields Gson fills from the JSON keys named in each
 * SerializedName annotation, and which can be passed between Android components as a Parcelable or
 * Serializable. Each Parcelable class here pairs a Parcel reader with writeToParcel, and the
 * reader must take values in exactly the order the writer puts them. The nested SchemeMapping list
 * and the SuperCategory object are written and read inside the outer parcel. On reading, null
 * strings become empty strings, a missing list becomes an empty list and a missing SuperCategory
 * becomes one with four empty strings.
 */
package ai.meltabex.android.data.neo_saving_plan

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class SavingCategory(
        @SerializedName("categoryId") val categoryId: Int,
        @SerializedName("categoryImgUrl") val categoryImgUrl: String,
        @SerializedName("categoryImgUrlBlock") val categoryImgUrlBlock: String,
        @SerializedName("description") val description: String,
        @SerializedName("id") val id: String,
        @SerializedName("identifier") var identifier: String,
        @SerializedName("imgUrl") val imgUrl: String,
        @SerializedName("imgUrlSelected") val imgUrlSelected: String,
        @SerializedName("name") var name: String,
        @SerializedName("displayName") var displayName: String,
        @SerializedName("question") val question: String,
        @SerializedName("schemeMapping") val schemeMapping: List<SchemeMapping>,
        @SerializedName("superCategory") val superCategory: SuperCategory,
        @SerializedName("tip") val tip: String,
        @SerializedName("smartTipTargetAmountType") val smartTipTargetAmountType: String,
        @SerializedName("smartTipInitialAmountType") val smartTipInitialAmountType: String,
        @SerializedName("smartTipTargetDurationType") val smartTipTargetDurationType: String
) : Parcelable, Serializable {

    /**
     * Rebuilds a category by reading 17 values in the same order writeToParcel writes them: one
     * int, ten strings, the scheme list, the super category, then four strings. Swapping two
     * adjacent readString calls would still compile but would silently put values into the wrong
     * fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.createTypedArrayList(SchemeMapping.CREATOR) ?: arrayListOf(),
            parcel.readParcelable<SuperCategory>(SuperCategory::class.java.classLoader)
                    ?: SuperCategory("", "", "", ""),
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: ""
    )

    /**
     * The order of these writes is the parcel format and must match the Parcel constructor step
     * for step, so a new field has to be added at the same position in both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(categoryId)
        parcel.writeString(categoryImgUrl)
        parcel.writeString(categoryImgUrlBlock)
        parcel.writeString(description)
        parcel.writeString(id)
        parcel.writeString(identifier)
        parcel.writeString(imgUrl)
        parcel.writeString(imgUrlSelected)
        parcel.writeString(name)
        parcel.writeString(displayName)
        parcel.writeString(question)
        // Pairs with createTypedArrayList(SchemeMapping.CREATOR) in the reader, which rebuilds
        // each element with that creator.
        parcel.writeTypedList(schemeMapping)
        // Pairs with readParcelable in the reader, which uses the SuperCategory class loader to
        // find SuperCategory.CREATOR.
        parcel.writeParcelable(superCategory, flags)
        parcel.writeString(tip)
        parcel.writeString(smartTipTargetAmountType)
        parcel.writeString(smartTipInitialAmountType)
        parcel.writeString(smartTipTargetDurationType)
    }

    /**
     * Returns 0 because none of these values are file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The only constructor takes a Parcel, and each property initializer reads from it in
     * declaration order. Reordering these four declarations therefore changes the read order and
     * no longer matches writeToParcel.
     */
    class SchemeMapping(parcel: Parcel) : Parcelable, Serializable {
        @SerializedName("maxYear") val maxYear = parcel.readInt()
        @SerializedName("minYear") val minYear = parcel.readInt()
        @SerializedName("months") val months = parcel.readInt()
        @SerializedName("schemeCode") val schemeCode = parcel.readString() ?: ""

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(maxYear)
            parcel.writeInt(minYear)
            parcel.writeInt(months)
            parcel.writeString(schemeCode)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Compares all four values, since this is a plain class and not a data class with
         * generated equality.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SchemeMapping) return false

            if (maxYear != other.maxYear) return false
            if (minYear != other.minYear) return false
            if (months != other.months) return false
            if (schemeCode != other.schemeCode) return false

            return true
        }

        /**
         * Folds the fields with multiplier 31, matching equals. For example, maxYear 5, minYear 1
         * and months 0 give ((5*31+1)*31+0)*31 = 149916, which is then added to the schemeCode
         * hash.
         */
        override fun hashCode(): Int {
            var result = maxYear
            result = 31 * result + minYear
            result = 31 * result + months
            result = 31 * result + schemeCode.hashCode()
            return result
        }

        override fun toString(): String {
            return "SchemeMapping(maxYear=$maxYear, minYear=$minYear, months=$months, schemeCode=$schemeCode)"
        }

        /**
         * Parcelable requires this companion named CREATOR; the outer Parcel constructor passes it
         * to createTypedArrayList.
         */
        companion object CREATOR : Parcelable.Creator<SchemeMapping> {
            override fun createFromParcel(parcel: Parcel): SchemeMapping {
                return SchemeMapping(parcel)
            }

            /**
             * Parcelable requires an array factory; this one returns an array of the requested
             * size filled with nulls.
             */
            override fun newArray(size: Int): Array<SchemeMapping?> {
                return arrayOfNulls(size)
            }
        }


    }

    class SuperCategory(
            @SerializedName("description") val description: String,
            @SerializedName("superCategoryId") val superCategoryId: String,
            @SerializedName("superCategoryName") val superCategoryName: String,
            @SerializedName("superCategoryTip") val superCategoryTip: String
    ) : Parcelable, Serializable {

        /**
         * Reads the four strings in the same order writeToParcel writes them, turning any null
         * into an empty string.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString() ?: ""
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(description)
            parcel.writeString(superCategoryId)
            parcel.writeString(superCategoryName)
            parcel.writeString(superCategoryTip)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Treats two super categories as equal when all four strings match.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SuperCategory) return false

            if (description != other.description) return false
            if (superCategoryId != other.superCategoryId) return false
            if (superCategoryName != other.superCategoryName) return false
            if (superCategoryTip != other.superCategoryTip) return false

            return true
        }

        /**
         * Combines the four string hashes with multiplier 31, so objects that are equal under
         * equals get the same hash.
         */
        override fun hashCode(): Int {
            var result = description.hashCode()
            result = 31 * result + superCategoryId.hashCode()
            result = 31 * result + superCategoryName.hashCode()
            result = 31 * result + superCategoryTip.hashCode()
            return result
        }

        override fun toString(): String {
            return "SuperCategory(description=$description, superCategoryId=$superCategoryId, superCategoryName=$superCategoryName, superCategoryTip=$superCategoryTip)"
        }

        /**
         * Found by readParcelable when the outer category is read back from a parcel.
         */
        companion object CREATOR : Parcelable.Creator<SuperCategory> {
            override fun createFromParcel(parcel: Parcel): SuperCategory {
                return SuperCategory(parcel)
            }

            override fun newArray(size: Int): Array<SuperCategory?> {
                return arrayOfNulls(size)
            }
        }


    }

    /**
     * Lets Android recreate a SavingCategory from a parcel through the Parcel constructor, or make
     * a null-filled array of a given size.
     */
    companion object CREATOR : Parcelable.Creator<SavingCategory> {
        override fun createFromParcel(parcel: Parcel): SavingCategory {
            return SavingCategory(parcel)
        }

        override fun newArray(size: Int): Array<SavingCategory?> {
            return arrayOfNulls(size)
        }
    }
}
