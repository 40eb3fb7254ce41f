package ai.meltabex.android.data.bankaccount

import androidx.annotation.Keep

/** The number and date of birth the bank is asked about; the OTP goes to this number. */
@Keep
data class BankDetails(val mobileNumber: String, val dateOfBirth: String)

@Keep
data class BankOtpRequest(val otp: String)

/** Whether the bank holds an account for the verified details, and its (masked) number. */
@Keep
data class BankValidation(val accountFound: Boolean, val accountNumber: String?)

@Keep
data class SavingPlanInfo(val description: String, val interestRate: Double, val accountNumber: String)
