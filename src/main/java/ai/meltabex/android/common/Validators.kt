package ai.meltabex.android.common

/** The input rules of the forms. */
object Validators {

    fun interface Validator {
        fun isValid(value: String): Boolean
    }

    /** An Indian mobile number: 10 digits, the first 6 to 9. */
    fun phoneNumberValidator() = Validator { Regex("[6-9]\\d{9}").matches(it.trim()) }

    /** A date of birth as dd/MM/yyyy, the form the date pickers write. */
    fun dateOfBirthValidator() = Validator { Regex("(0[1-9]|[12]\\d|3[01])/(0[1-9]|1[0-2])/(19|20)\\d{2}").matches(it.trim()) }

    /** A UPI id: name@handle, e.g. asha.verma@okbank. */
    fun upiIdValidator() = Validator { Regex("[A-Za-z0-9._-]{2,256}@[A-Za-z]{2,64}").matches(it.trim()) }

    /** The account form of a UPI id: account number@IFSC.ifsc.npci. */
    fun alternateUpiIdValidator() = Validator { Regex("\\d{9,18}@[A-Za-z]{4}0[A-Za-z0-9]{6}\\.ifsc\\.npci").matches(it.trim()) }

    /** The patterns of the account forms. */
    object DateValidator {
        fun dateOfBirth() = Regex("(0[1-9]|[12]\\d|3[01])/(0[1-9]|1[0-2])/(19|20)\\d{2}")
        fun email() = Regex("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")
        fun name() = Regex("[A-Za-z][A-Za-z .']*")
        fun pinCode() = Regex("[1-9]\\d{5}")

        /** A date of birth written dd/MM/yyyy. */
        fun getInstance() = Validator { dateOfBirth().matches(it) }
    }

    /** An email address. */
    val instance = Validator { DateValidator.email().matches(it) }
}
