/*
 * Holds one savings plan as Gson parses it from JSON, with each field tied to its key by
 * @SerializedName, and carries it between Android components as a Parcelable. A Parcel has no
 * keys, so writeToParcel and the Parcel constructor must agree field by field on order and type.
 * The constructor reads the same sequence the writer produces, including a tail of derived values
 * that it reads and then drops. Display values such as the progress percentage and month counts
 * are recomputed from the fields on every read instead of being stored. Equality and hashing use
 * only id, and the companion object serves both as the Parcelable creator and as the holder of
 * string constants.
 */
package ai.meltabex.android.data.neo_saving_plan

import ai.meltabex.android.data.savingpath.SchemeInfo
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import ai.meltabex.android.common.model.PlanDetailsResult
import ai.meltabex.android.util.formatDate
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.util.Date

@Keep
data class NeoSavingPlanResponse(
    @SerializedName("subStatus")
    var subStatus: String? = "",

    @SerializedName("isActive")
    var active: Boolean = false,

    @SerializedName("callBackUrl")
    var callBackUrl: String = "",

    @SerializedName("isCreated")
    var created: Boolean = false,

    @SerializedName("createdOn")
    var createdOn: Long = 0L,

    @SerializedName("id") var id: String = "",

    @SerializedName("imgUrl")
    var imgUrl: String = "",

    @SerializedName("lastModifiedOn")
    var lastModifiedOn: Long = 0L,

    @SerializedName("durationInDays")
    var durationInDays: Int = 0,

    @SerializedName("neoSavingPlanBalance")
    var neoSavingPlanBalance: Double = 0.0,

    @SerializedName("neoSavingPlanName")
    var neoSavingPlanName: String = "",

    @SerializedName("neoUserId")
    var neoUserId: String = "",

    @SerializedName("nspServiceProviderResponse")
    var nspServiceProviderResponse: NspServiceProviderResponse?,

    @SerializedName("planType")
    var planType: String = "",

    @SerializedName("process")
    var process: String = "",

    @SerializedName("progress")
    var progress: String = "",

    @SerializedName("redirectUrl")
    var redirectUrl: String = "",

    @SerializedName("serviceProvider")
    var serviceProvider: String = "",

    @SerializedName("targetAmount")
    var targetAmount: Double = 0.0,

    @SerializedName("status")
    var status: String? = "",

    @SerializedName("isKtcEnabled")
    var ktcEnabled: Boolean = false,

    @SerializedName("isPartialCancellation")
    var partialCancellation: Boolean = false,

    @SerializedName("isPartialCancellationAllowed")
    var partialCancellationAllowed: Boolean = false,

    @SerializedName("siAmount")
    var siAmount: Int = 0,

    @SerializedName("siDay")
    var siDate: String?,

    @SerializedName("siFrequency")
    var siFrequency: String?,

    @SerializedName("siOpted")
    var siOpted: String?,

    @SerializedName("lastTransactionId")
    var lastTransactionId: String?,

    @SerializedName("isOtpGenerated")
    var isOtpGenerated: Boolean = false,

    @SerializedName("tenureYears")
    var tenureYears: String? = null,

    @SerializedName("tenureMonths")
    var tenureMonths: String? = null,

    @SerializedName("maturityDate")
    var maturityDate: String? = "",

    @SerializedName("weekDay")
    var weekDay: Int = 0,

    @SerializedName("monthlyTargetAmount")
    var monthlyTargetAmount: Double? = 0.0,

    @SerializedName("isDismissed")
    var isDismissed: Boolean = false,

    @SerializedName("inProgressMessage")
    var inProgressMessage: String? = "",

    @SerializedName("iwishCloseDate")
    var iwishCloseDate: Long?,

    @SerializedName("planDescription")
    var planDescription: String?,

    @SerializedName("schemeDetails")
    var schemeDetails: SchemeDetails?,

    @SerializedName("schemeInfo")
    var schemeInfo: SchemeInfo?,

    @SerializedName("returns")
    var returns: Double = 0.0,

    @SerializedName("currentValue")
    var currentValue: Double = 0.0,

    @SerializedName("currentNav")
    var currentNav: Double = 0.0,

    @SerializedName("avgNav")
    var avgNav: Double = 0.0,

    @SerializedName("balanceUnits")
    var balanceUnits: Double = 0.0,

    @SerializedName("durationType")
    var durationType: String? = null,

    @SerializedName("allowImps")
    var allowImps: Boolean = false,

    @SerializedName("instantRedMsg")
    var instantRedMsg: String? = null,

    @SerializedName("normalRedMsg")
    var normalRedMsg: String? = null,

    @SerializedName("roi")
    var roi: String? = null,

    @SerializedName("impsLimit")
    var impsLimit: Double = 0.0,

    @SerializedName("successCamsAmount")
    var successCamsAmount: Double = 0.0,

    @SerializedName("targetDate")
    var targetDate: String? = "",

    @SerializedName("neoSavingRegardsId")
    var neoSavingRegardsId: String? = "",

    @SerializedName("savedAmountInProcess")
    var savedAmountInProcess: Double = 0.0,

    @SerializedName("withdrawalAmountInProcess")
    var withdrawalAmountInProcess: Double = 0.0,

    @SerializedName("totalWithdrawnAmt")
    var totalWithdrawnAmt: Double = 0.0,

    @SerializedName("amountSaved")
    var amountSaved: Double = 0.0,

    @SerializedName("amountAvailToWithdraw")
    var amountAvailToWithdraw: Double = 0.0,

    @SerializedName("userNotificationTime")
    var notificationTime: Int = 0,

    @SerializedName("trackerTitle")
    var trackerTitle: String? = "",

    @SerializedName("trackerDescription")
    var trackerDescription: String? = "",

    @SerializedName("trackerCta")
    var trackerCta: String? = "",

    @SerializedName("exitLoad")
    var exitLoad: Double = -1.0,

    @SerializedName("waitingDaysToAvoidFee")
    var waitingDaysToAvoidFee: Int = -1,

    @SerializedName("exitLoadInfo")
    var exitLoadInfo: String?,

    @SerializedName("reachStatus")
    var reachStatus: String?

) : Parcelable {

    // Because this is declared in the body rather than the constructor, it is left out of
    // writeToParcel, the Parcel constructor, toString, copy and the componentN functions. An
    // unparcelled or copied plan therefore has it null.
    var autoSaveReminderResponse: PlanDetailsResult? = null

    // Values derived from the fields, computed when read: the JSON parser fills the fields without
    // running the constructor.
    private val actualProgress get() = (neoSavingPlanBalance / targetAmount * 100).toInt()
    // Raises a positive balance that truncates to 0 percent up to 1, so a plan with any money in
    // it never shows as empty. A balance of 5 against a target of 1000 is 0.5, which
    // actualProgress truncates to 0 and this reports as 1. A balance of 999 against 1000 gives
    // 99.9, truncated to 99, and a zero balance stays 0.
    val userProgress
        get() = if (actualProgress == 0 && neoSavingPlanBalance > 0) 1 else actualProgress

    // Amounts print in plain decimal form, so 1500 of 10000 reads "₹1500.0 / ₹10000.0".
    val userProgressAmountSaved: String
        get() = "₹${BigDecimal.valueOf(neoSavingPlanBalance).toPlainString()} / ₹${BigDecimal.valueOf(targetAmount).toPlainString()}"
    // Double.toString keeps the decimal part, so a target of 10000 reads "10000.0". Values of ten
    // million and above switch to exponent form, such as "1.0E7", unlike the toPlainString used
    // above.
    val targetAmountString get() = targetAmount.toString()
    val siAmountString get() = siAmount.toString()
    // Integer division by 30 drops the remainder: 95 days gives "3 months", and anything under 30
    // days gives "0 months".
    val durationInMonths get() = "${durationInDays / 30} months"
    // Gives the same count as durationInMonths without the suffix, so 95 days gives "3".
    val durationInMonthsNumber get() = "${durationInDays / 30}"

    // Reads one value per constructor argument, in exactly the order writeToParcel writes them.
    // Non-null String properties fall back to "" when readString returns null, while nullable ones
    // keep the null. monthlyTargetAmount and iwishCloseDate come back through readValue, which
    // restores a null that writeValue recorded, and the as? cast turns any other type into null.
    // readParcelable uses the NspServiceProviderResponse class loader to rebuild the nested
    // object.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readString() ?: "",
        parcel.readByte() != 0.toByte(),
        parcel.readLong(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readLong(),
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readParcelable(NspServiceProviderResponse::class.java.classLoader),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readDouble(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        // scheme details and scheme info are not written to the parcel
        null,
        null,
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    ) {
        // The parcelled copies of the derived values are read past: they are computed from the
        // fields. These reads stay last to match the tail of writeToParcel.
        parcel.readInt()
        parcel.readInt()
        parcel.readString()
        parcel.readString()
        parcel.readString()
        parcel.readString()
        parcel.readString()
    }

    /**
     * Returns tenureYears times 12 plus tenureMonths, each counted only when set (or 0).
     */
    fun getDurationInMonthsFromTenure(): String {
        // tenureYears and tenureMonths both add into this count, which is the result.
        var totalMonthCount = 0

        // isNullOrEmpty skips both null and "", so a missing part adds nothing to the total. A
        // value that is not a plain integer, such as "2.5" or " 2", makes toInt throw
        // NumberFormatException out of this method.
        if (!tenureYears.isNullOrEmpty()) {
            totalMonthCount += (tenureYears?.toInt() ?: 0) * 12
        }

        // tenureYears "1" with tenureMonths "0" passes this check and still totals "12", because
        // "0" is not empty.
        if (!tenureMonths.isNullOrEmpty()) {
            totalMonthCount += tenureMonths?.toInt() ?: 0
        }

        // tenureYears "2" with tenureMonths null gives "24"; with tenureMonths "6" it gives "30".
        return totalMonthCount.toString()
    }

    // A null iwishCloseDate becomes Date(0), the Unix epoch, so the result is always a formatted
    // date and never empty. Date takes epoch milliseconds. If formatDate applies the pattern the
    // way java.text does, the doubled single quote prints one literal apostrophe before the
    // two-digit year.
    fun getIWishCloseDateString(): String {
        return Date(iwishCloseDate ?: 0L).formatDate("dd MMM ''yy")
    }

    // Treats lastModifiedOn as epoch milliseconds with the same pattern as above, so its default
    // of 0 also formats as the epoch date.
    fun getLastModifiedDate(): String {
        return Date(lastModifiedOn).formatDate("dd MMM ''yy")
    }

    // Only the exact string "Y" counts; "y", "N", "" and null all give false.
    val isAutoSaveOpted: Boolean
        get() = siOpted == "Y"

    // Compares serviceProvider, not planType, with the provider constant in the companion. A plan
    // whose planType equals MUTUAL_FUND but which has another serviceProvider still gives false.
    val isMutualFund: Boolean
        get() = serviceProvider == ICICI_PRUDENTIAL

    // Named CREATOR so that Android's Parcel code finds it as the class's static creator field.
    // Its const vals are compile-time constants, inlined at each place they are used.
    companion object CREATOR : Parcelable.Creator<NeoSavingPlanResponse> {
        const val INITIATED = "INITIATED"
        const val IN_PROGRESS = "IN_PROGRESS"

        const val CREATED = "CREATED"

        const val COMPLETED = "COMPLETED"
        const val ACHIEVED = "ACHIEVED"
        const val CANCELLED = "CANCELLED"
        const val EXPIRED = "EXPIRED"
        const val SUCCESS = "SUCCESS"
        const val FAILED = "FAILED"

        const val REDEEMED = "REDEEMED"
        const val PENDING = "PENDING"

        const val MUTUAL_FUND = "mutualfunds"
        const val RD = "neoSavingPlan"
        const val DELETE_INITIATED = "DELETE_INITIATED"
        const val CREATE_INITIATED = "CREATE_INITIATED"
        const val ICICI_PRUDENTIAL = "ICICI_PRUDENTIAL"

        const val SUB_STATUS_PARTIAL_CANCELLATION = "PARTIAL_CANCELLATION"

        const val HARDCODED_SCHEME_NAME = "ICICI iWish Flexible RD"

        /**
         * Delegates to the Parcel constructor, which consumes the parcel in the order
         * writeToParcel wrote it.
         */
        override fun createFromParcel(parcel: Parcel): NeoSavingPlanResponse {
            return NeoSavingPlanResponse(parcel)
        }

        /**
         * Returns an array of nulls of the requested size for the Parcel code to fill.
         */
        override fun newArray(size: Int): Array<NeoSavingPlanResponse?> {
            return arrayOfNulls(size)
        }
    }

    // Two plans are equal whenever their ids match, whatever their balances or status; this
    // replaces the field-by-field equals a data class would otherwise generate. The javaClass test
    // returns false for null, because other?.javaClass is then null.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != NeoSavingPlanResponse::class.java) return false

        other as NeoSavingPlanResponse

        return id == other.id
    }

    // Hashes only id so that it stays consistent with equals. Since id is a var, it must not
    // change while the object is a key in a HashSet or HashMap.
    override fun hashCode(): Int {
        return id.hashCode()
    }

    // The write order is the wire format. Each value written here must be read at the same
    // position and with the same type in the Parcel constructor, so adding, removing or reordering
    // a field means changing both places together. schemeDetails and schemeInfo are never written,
    // so an unparcelled copy has both null.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(subStatus)
        parcel.writeByte(if (active) 1 else 0)
        parcel.writeString(callBackUrl)
        parcel.writeByte(if (created) 1 else 0)
        parcel.writeLong(createdOn)
        parcel.writeString(id)
        parcel.writeString(imgUrl)
        parcel.writeLong(lastModifiedOn)
        parcel.writeInt(durationInDays)
        parcel.writeDouble(neoSavingPlanBalance)
        parcel.writeString(neoSavingPlanName)
        parcel.writeString(neoUserId)
        // writeParcelable records a null as a null class name, which readParcelable turns back
        // into null, so a missing nspServiceProviderResponse round-trips.
        parcel.writeParcelable(nspServiceProviderResponse, flags)
        parcel.writeString(planType)
        parcel.writeString(process)
        parcel.writeString(progress)
        parcel.writeString(redirectUrl)
        parcel.writeString(serviceProvider)
        parcel.writeDouble(targetAmount)
        parcel.writeString(status)
        parcel.writeByte(if (ktcEnabled) 1 else 0)
        parcel.writeByte(if (partialCancellation) 1 else 0)
        parcel.writeByte(if (partialCancellationAllowed) 1 else 0)
        parcel.writeInt(siAmount)
        parcel.writeString(siDate)
        parcel.writeString(siFrequency)
        parcel.writeString(siOpted)
        parcel.writeString(lastTransactionId)
        parcel.writeByte(if (isOtpGenerated) 1 else 0)
        parcel.writeString(tenureYears)
        parcel.writeString(tenureMonths)
        parcel.writeString(maturityDate)
        parcel.writeInt(weekDay)
        // writeValue puts a type tag before the value, which lets a null monthlyTargetAmount
        // survive; writeDouble could not carry null. iwishCloseDate below is written the same way
        // for the same reason.
        parcel.writeValue(monthlyTargetAmount)
        parcel.writeByte(if (isDismissed) 1 else 0)
        parcel.writeString(inProgressMessage)
        parcel.writeValue(iwishCloseDate)
        parcel.writeString(planDescription)
        parcel.writeDouble(returns)
        parcel.writeDouble(currentValue)
        parcel.writeDouble(currentNav)
        parcel.writeDouble(avgNav)
        parcel.writeDouble(balanceUnits)
        parcel.writeString(durationType)
        parcel.writeByte(if (allowImps) 1 else 0)
        parcel.writeString(instantRedMsg)
        parcel.writeString(normalRedMsg)
        parcel.writeString(roi)
        parcel.writeDouble(impsLimit)
        parcel.writeDouble(successCamsAmount)
        parcel.writeString(targetDate)
        parcel.writeString(neoSavingRegardsId)
        parcel.writeDouble(savedAmountInProcess)
        parcel.writeDouble(withdrawalAmountInProcess)
        parcel.writeDouble(totalWithdrawnAmt)
        parcel.writeDouble(amountSaved)
        parcel.writeDouble(amountAvailToWithdraw)
        parcel.writeInt(notificationTime)
        parcel.writeString(trackerTitle)
        parcel.writeString(trackerDescription)
        parcel.writeString(trackerCta)
        parcel.writeDouble(exitLoad)
        parcel.writeInt(waitingDaysToAvoidFee)
        parcel.writeString(exitLoadInfo)
        parcel.writeString(reachStatus)
        // These seven derived values are written after all the fields, and the Parcel constructor
        // reads and discards them. They must therefore stay the final writes and keep these types:
        // two ints, then five strings.
        parcel.writeInt(actualProgress)
        parcel.writeInt(userProgress)
        parcel.writeString(userProgressAmountSaved)
        parcel.writeString(targetAmountString)
        parcel.writeString(siAmountString)
        parcel.writeString(durationInMonths)
        parcel.writeString(durationInMonthsNumber)
    }

    // Returns 0 because the parcel carries no file descriptors.
    override fun describeContents(): Int = 0

    // Lists every constructor property, including schemeDetails and schemeInfo that writeToParcel
    // skips, but not autoSaveReminderResponse or the derived values. Because toString is
    // overridden, the data class does not generate its own, so any new constructor property must
    // be added here by hand.
    override fun toString(): String {
        return "NeoSavingPlanResponse(subStatus=$subStatus, active=$active, callBackUrl=$callBackUrl," +
                " created=$created, createdOn=$createdOn, id=$id, imgUrl=$imgUrl, lastModifiedOn=$lastModifiedOn," +
                " durationInDays=$durationInDays, neoSavingPlanBalance=$neoSavingPlanBalance," +
                " neoSavingPlanName=$neoSavingPlanName, neoUserId=$neoUserId, nspServiceProviderResponse=$nspServiceProviderResponse," +
                " planType=$planType, process=$process, progress=$progress, redirectUrl=$redirectUrl," +
                " serviceProvider=$serviceProvider, targetAmount=$targetAmount, status=$status, ktcEnabled=$ktcEnabled," +
                " partialCancellation=$partialCancellation, partialCancellationAllowed=$partialCancellationAllowed," +
                " siAmount=$siAmount, siDate=$siDate, siFrequency=$siFrequency, siOpted=$siOpted," +
                " lastTransactionId=$lastTransactionId, isOtpGenerated=$isOtpGenerated, tenureYears=$tenureYears," +
                " tenureMonths=$tenureMonths, maturityDate=$maturityDate, weekDay=$weekDay, monthlyTargetAmount=$monthlyTargetAmount," +
                " isDismissed=$isDismissed, inProgressMessage=$inProgressMessage, iwishCloseDate=$iwishCloseDate," +
                " planDescription=$planDescription, schemeDetails=$schemeDetails, schemeInfo=$schemeInfo," +
                " returns=$returns, currentValue=$currentValue, currentNav=$currentNav, avgNav=$avgNav," +
                " balanceUnits=$balanceUnits, durationType=$durationType, allowImps=$allowImps," +
                " instantRedMsg=$instantRedMsg, normalRedMsg=$normalRedMsg, roi=$roi, impsLimit=$impsLimit," +
                " successCamsAmount=$successCamsAmount, targetDate=$targetDate, neoSavingRegardsId=$neoSavingRegardsId," +
                " savedAmountInProcess=$savedAmountInProcess, withdrawalAmountInProcess=$withdrawalAmountInProcess," +
                " totalWithdrawnAmt=$totalWithdrawnAmt, amountSaved=$amountSaved, amountAvailToWithdraw=$amountAvailToWithdraw," +
                " notificationTime=$notificationTime, trackerTitle=$trackerTitle, trackerDescription=$trackerDescription," +
                " trackerCta=$trackerCta, exitLoad=$exitLoad, waitingDaysToAvoidFee=$waitingDaysToAvoidFee," +
                " exitLoadInfo=$exitLoadInfo, reachStatus=$reachStatus)"
    }
}
