package ai.meltabex.android.data.account.create

import ai.meltabex.android.account.create.AccountCreateState
import androidx.annotation.Keep

/** What the server answers to each step: where the flow now stands, and what the step made. */
@Keep
data class StepReply(
    val state: AccountCreateState,
    val mobile: String? = null,
    val eSignUrl: String? = null,
    val accountNumbers: List<String>? = null,
    val accountNumber: String? = null
)

@Keep
data class Option(val label: String, val value: String, val cities: List<String>? = null)

@Keep
data class Options(val items: List<Option> = emptyList())

/** The choices of the forms, as the server lists them. */
@Keep
data class Lookups(
    val version: String,
    val salutations: Options,
    val genders: Options,
    val maritalStatuses: Options,
    val states: Options,
    val occupations: Options,
    val annualIncomes: Options,
    val incomeSources: Options,
    val relations: Options
)

@Keep
data class BasicDetails(var fullName: String? = null, var email: String? = null, var dateOfBirth: String? = null)

@Keep
data class PersonalDetails(
    var name: String? = null,
    var salutationCode: String? = null,
    var gender: String? = null,
    var maritalStatus: String? = null,
    var spouseName: String? = null,
    var confirmation: String? = null
)

/** A form of named text fields: `form.x()` reads one, `form.x("v")` writes it. */
open class Form {
    val values = sortedMapOf<String, String>()

    inner class Field(private val name: String) {
        operator fun invoke(): String = values[name].orEmpty()
        operator fun invoke(value: String) { values[name] = value }
    }

    protected fun field(name: String) = Field(name)
}

class AddressForm : Form() {
    val permanentAddress = field("permanentAddress")
    val permanentPinCode = field("permanentPinCode")
    val permanentCity = field("permanentCity")
    val permanentState = field("permanentState")
    val communicationAddress = field("communicationAddress")
    val communicationPinCode = field("communicationPinCode")
    val communicationCity = field("communicationCity")
    val communicationState = field("communicationState")
}

/** The saved address as the later steps read it: line 1 holds the address, the country is India. */
class AddressDetails(private val form: AddressForm, private val sameAsPermanent: Boolean) {
    private fun comm(value: String, permanent: String) = if (sameAsPermanent) permanent else value
    fun communicationLine1(): String? = comm(form.communicationAddress(), form.permanentAddress())
    fun communicationLine2(): String? = ""
    fun communicationLine3(): String? = ""
    fun communicationCity(): String? = comm(form.communicationCity(), form.permanentCity())
    fun communicationState(): String? = comm(form.communicationState(), form.permanentState())
    fun communicationPin(): String? = comm(form.communicationPinCode(), form.permanentPinCode())
    fun communicationCountry(): String? = COUNTRY
    fun permanentLine1(): String? = form.permanentAddress()
    fun permanentLine2(): String? = ""
    fun permanentLine3(): String? = ""
    fun permanentCity(): String? = form.permanentCity()
    fun permanentState(): String? = form.permanentState()
    fun permanentPin(): String? = form.permanentPinCode()
    fun permanentCountry(): String? = COUNTRY

    companion object {
        const val COUNTRY = "India"
    }
}

class NomineeForm : Form() {
    val nomineeFirstName = field("nomineeFirstName")
    val nomineeLastName = field("nomineeLastName")
    val nomineeGender = field("nomineeGender")
    val nomineeDateOfBirth = field("nomineeDateOfBirth")
    val nomineeRelation = field("nomineeRelation")
    val nomineeDisplay = field("nomineeDisplay")
    val nomineeAddressType = field("nomineeAddressType")
    val nomineeOtherLine1 = field("nomineeOtherLine1")
    val nomineeOtherPin = field("nomineeOtherPin")
    val nomineeOtherState = field("nomineeOtherState")
    val nomineeCity = field("nomineeCity")
    val nomineeLine1 = field("nomineeLine1")
    val nomineeLine2 = field("nomineeLine2")
    val nomineeLine3 = field("nomineeLine3")
    val nomineeMinor = field("nomineeMinor")
    val nomineeOptedIn = field("nomineeOptedIn")
    val nomineeCountry = field("nomineeCountry")
    val nomineeState = field("nomineeState")
    val nomineePin = field("nomineePin")
    val guardianFirstName = field("guardianFirstName")
    val guardianLastName = field("guardianLastName")
    val guardianRelation = field("guardianRelation")
    val guardianAddressType = field("guardianAddressType")
    val guardianLine1 = field("guardianLine1")
    val guardianLine2 = field("guardianLine2")
    val guardianLine3 = field("guardianLine3")
    val guardianLine4 = field("guardianLine4")
    val guardianPin = field("guardianPin")
    val guardianState = field("guardianState")
    val guardianCity = field("guardianCity")
    val guardianCountry = field("guardianCountry")
}

@Keep
data class BankDetails(val accountNumbers: List<String>?, val accountNumber: String?)

@Keep
data class Profile(val email: String?, val dateOfBirth: String?, val secondaryPhone: String?)

@Keep
data class BankAccount(val accountId: String, val bankName: String?, val accountType: String?, val balance: Float, val ignored: Boolean)

@Keep
data class Transaction(val id: String, val date: String, val merchant: String, val category: String, val amount: Float)
