package ai.meltabex.android.domain.bankaccount

import ai.meltabex.android.data.ServiceProvider
import ai.meltabex.android.data.bankaccount.BankDetails
import ai.meltabex.android.data.bankaccount.BankOtpRequest
import ai.meltabex.android.data.bankaccount.BankValidation
import ai.meltabex.android.data.bankaccount.SavingPlanInfo

/** The signed-in user's bank account validation. The network calls block: run them off the main thread. */
class BankValidationRepository(private val serviceProvider: ServiceProvider) {

    /** Sends an OTP to the bank-registered number on file and returns the details on file. */
    fun requestOtp(): BankDetails = serviceProvider.call("POST", "bank-validation/otp", null, BankDetails::class.java)

    fun verifyOtp(otp: String): BankValidation =
        serviceProvider.call("POST", "bank-validation/otp/verify", BankOtpRequest(otp), BankValidation::class.java)

    /** Saves the details and sends an OTP to the new number. */
    fun updateDetails(details: BankDetails): BankDetails =
        serviceProvider.call("PUT", "bank-validation/details", details, BankDetails::class.java)

    fun savingPlan(): SavingPlanInfo = serviceProvider.call("GET", "bank-validation/saving-plan", null, SavingPlanInfo::class.java)
}
