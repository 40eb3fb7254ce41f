package app.core.main.data.model

import androidx.annotation.Keep

/** The server's list of the user's bank accounts. */
@Keep
data class AccountsResponse(val accounts: List<Account>) {
    @Keep
    data class Account(val accountId: String, val accountName: String, val accountType: String)
}
