/*
 * Carries one bank account's summary to the detail screen in a Bundle: toBundle writes each field
 * under its own name, and fromBundle reads the same keys back.
 */
package ai.meltabex.android.account.details

import android.os.Bundle

/** Safe Args: the account the detail screen shows. */
data class BankAccountDetailActivityArgs(
    val balance: Float,
    val accountType: String,
    val balanceDate: Long,
    val bankName: String?,
    val accountId: String,
    val bankLogo: String?
) : androidx.navigation.NavArgs {
    fun toBundle() = Bundle().apply {
        putFloat("balance", balance)
        putString("accountType", accountType)
        putLong("balanceDate", balanceDate)
        putString("bankName", bankName)
        putString("accountId", accountId)
        putString("bankLogo", bankLogo)
    }

    companion object {
        /**
         * A missing accountType or accountId reads as empty, a missing bankName or bankLogo as
         * null, and a missing balance or date as zero.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle) = BankAccountDetailActivityArgs(
            bundle.getFloat("balance"), bundle.getString("accountType").orEmpty(), bundle.getLong("balanceDate"),
            bundle.getString("bankName"), bundle.getString("accountId").orEmpty(), bundle.getString("bankLogo")
        )
    }
}
