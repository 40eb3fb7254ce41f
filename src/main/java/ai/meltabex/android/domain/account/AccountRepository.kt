/*
 * Wraps the account-opening, profile and bank-account endpoints in blocking ServiceProvider calls.
 * Every opening step goes through step, which saves the returned state's name under
 * KEY_ACCOUNT_STATE. state reads that name back, so a restarted flow resumes at the last step the
 * server reported. Lookups, personal details, profile and bank-account calls return their bodies
 * and leave the saved step alone.
 */
package ai.meltabex.android.domain.account

import ai.meltabex.android.account.create.AccountCreateState
import ai.meltabex.android.data.ServiceProvider
import ai.meltabex.android.data.account.create.BankAccount
import ai.meltabex.android.data.account.create.BankDetails
import ai.meltabex.android.data.account.create.BasicDetails
import ai.meltabex.android.data.account.create.Lookups
import ai.meltabex.android.data.account.create.PersonalDetails
import ai.meltabex.android.data.account.create.Profile
import ai.meltabex.android.data.account.create.StepReply
import ai.meltabex.android.data.account.create.Transaction
import ai.meltabex.android.data.model.TransactionData
import app.core.main.data.model.AccountsResponse
import com.google.gson.reflect.TypeToken

/**
 * The account opening steps, the profile and the bank accounts. The step the flow stands at is
 * kept in the session store so the flow resumes there. The network calls block.
 */
class AccountRepository(private val serviceProvider: ServiceProvider) {

    /**
     * This is a getter, so each use asks ServiceProvider for its current source rather than
     * holding one.
     */
    private val session get() = serviceProvider.dataSources.source

    /**
     * An empty string means no step has been saved yet and gives null. A stored name that is not a
     * constant of AccountCreateState makes valueOf throw IllegalArgumentException.
     */
    fun state(): AccountCreateState? =
        session.getString(KEY_ACCOUNT_STATE).takeIf { it.isNotEmpty() }?.let { AccountCreateState.valueOf(it) }

    /**
     * The state is saved only after the call returns. If the call throws, the previously saved
     * step stays.
     */
    private fun step(method: String, path: String, body: Any?): StepReply =
        serviceProvider.call<StepReply>(method, path, body, StepReply::class.java)
            .also { session.putString(KEY_ACCOUNT_STATE, it.state.name) }

    fun lookups(): Lookups = serviceProvider.call("GET", "account/lookups", null, Lookups::class.java)

    /**
     * Each submit call parses the reply as StepReply and moves the saved step to the state it
     * reports.
     */
    fun submitBasicDetails(details: BasicDetails) = step("POST", "account/basic", details)

    fun submitAadhaar(number: String) = step("POST", "account/aadhaar", mapOf("aadhaarNumber" to number))

    fun resendOtp() = step("POST", "account/aadhaar/resend", null)

    fun verifyOtp(otp: String) = step("POST", "account/aadhaar/verify", mapOf("otp" to otp))

    fun personalDetails(): PersonalDetails = serviceProvider.call("GET", "account/personal", null, PersonalDetails::class.java)

    fun submitPersonalDetails(details: PersonalDetails) = step("POST", "account/personal", details)

    fun submitAddress(address: Map<String, Any>) = step("POST", "account/address", address)

    fun submitProfessional(details: Map<String, Any>) = step("POST", "account/professional", details)

    fun startESign() = step("POST", "account/esign", null)

    /**
     * Reads go through step as well, so checking the status or listing the accounts also
     * overwrites the saved step.
     */
    fun status() = step("GET", "account/status", null)

    fun accounts() = step("GET", "account/accounts", null)

    fun signup(accountNumber: String) = step("POST", "account/signup", mapOf("accountNumber" to accountNumber))

    fun profile(): Profile = serviceProvider.call("GET", "account/profile", null, Profile::class.java)

    fun saveProfile(profile: Profile): Profile = serviceProvider.call("POST", "account/profile", profile, Profile::class.java)

    fun bankAccount(id: String): BankAccount = serviceProvider.call("GET", "bank-accounts/$id", null, BankAccount::class.java)

    fun filters(id: String): TransactionData.FilterData =
        serviceProvider.call("GET", "bank-accounts/$id/filters", null, TransactionData.FilterData::class.java)

    /**
     * filters are joined with commas into one query value, as they stand. For example, page 0,
     * size 20 and filters ["a","b"] give transactions?page=0&size=20&filters=a,b, and an empty
     * list sends filters= with nothing after it. The TypeToken keeps the List<Transaction> element
     * type for parsing.
     */
    fun transactions(id: String, page: Int, size: Int, filters: List<String>): List<Transaction> =
        serviceProvider.call("GET", "bank-accounts/$id/transactions?page=$page&size=$size&filters=${filters.joinToString(",")}",
            null, object : TypeToken<List<Transaction>>() {}.type)

    /**
     * accountType and bankName may be null and go into the body map as they are.
     */
    fun updateBalance(id: String, accountType: String?, bankName: String?, period: String): BankAccount =
        serviceProvider.call("POST", "bank-accounts/$id/balance",
            mapOf("accountType" to accountType, "bankName" to bankName, "period" to period), BankAccount::class.java)

    fun setIgnored(id: String, ignored: Boolean, accountType: String, bankName: String): BankAccount =
        serviceProvider.call("POST", "bank-accounts/$id/ignore",
            mapOf("ignored" to ignored, "accountType" to accountType, "bankName" to bankName), BankAccount::class.java)

    /**
     * Only the accounts list of the AccountsResponse is returned.
     */
    fun ignoredAccounts(): List<AccountsResponse.Account> =
        serviceProvider.call<AccountsResponse>("GET", "accounts/ignored", null, AccountsResponse::class.java).accounts

    /** Ignores an account or stops ignoring it; returns the ignored accounts after the change. */
    fun setAccountIgnored(accountId: String, ignored: Boolean, accountName: String, accountType: String): List<AccountsResponse.Account> =
        serviceProvider.call<AccountsResponse>("POST", "accounts/ignored",
            mapOf("accountId" to accountId, "ignored" to ignored, "accountName" to accountName, "accountType" to accountType),
            AccountsResponse::class.java).accounts

    companion object {
        /**
         * This is the session-store key under which step saves the state's name and state reads
         * it.
         */
        const val KEY_ACCOUNT_STATE = "account_create_state"
    }
}
