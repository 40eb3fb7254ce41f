package ai.meltabex.android.domain.account

import ai.meltabex.android.data.ServiceProvider
import app.core.main.data.model.AccountsResponse

/** The user's bank accounts. The network calls block: run them off the main thread. */
class AccountRepository(private val serviceProvider: ServiceProvider) {

    fun ignoredAccounts(): List<AccountsResponse.Account> =
        serviceProvider.call<AccountsResponse>("GET", "accounts/ignored", null, AccountsResponse::class.java).accounts

    /** Ignores an account or stops ignoring it; returns the ignored accounts after the change. */
    fun setAccountIgnored(accountId: String, ignored: Boolean, accountName: String, accountType: String): List<AccountsResponse.Account> =
        serviceProvider.call<AccountsResponse>("POST", "accounts/ignored",
            mapOf("accountId" to accountId, "ignored" to ignored, "accountName" to accountName, "accountType" to accountType),
            AccountsResponse::class.java).accounts
}
