package app.common.core.data.account.bank.signup

import androidx.annotation.Keep

/** The account number the user signs up with. */
@Keep
data class SubmitAccount(val accountNumber: String)

/** The state of the account list on the sign-up screen. */
enum class AccountsState { LOADING, LOADED }
