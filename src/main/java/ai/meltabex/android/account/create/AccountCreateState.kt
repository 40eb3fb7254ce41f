package ai.meltabex.android.account.create

/** Where the account opening flow stands: the last step the server accepted. */
enum class AccountCreateState {
    BASIC_DETAILS_SUBMITTED,
    AADHAAR_OTP_SENT,
    AADHAAR_NUMBER_VALIDATED,
    PERSONAL_DETAILS_SUBMITTED,
    ADDRESS_DETAILS_SUBMITTED,
    PROFESSIONAL_DETAILS_SUBMITTED,
    ACCOUNT_CREATED_SELECT_AC_NO,
    ACCOUNT_CREATED
}
