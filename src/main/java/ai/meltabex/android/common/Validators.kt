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
}
