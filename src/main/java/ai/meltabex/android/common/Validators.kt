package ai.meltabex.android.common

/** The input rules of the forms. */
object Validators {

    fun interface Validator {
        fun isValid(value: String): Boolean
    }

    /** An Indian mobile number: 10 digits, the first 6 to 9. */
    fun phoneNumberValidator() = Validator { Regex("[6-9]\\d{9}").matches(it.trim()) }
}
