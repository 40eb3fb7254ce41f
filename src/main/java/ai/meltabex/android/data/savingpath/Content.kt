/*
 * Describes one saving option inside a SavingPath, with amounts and rates kept as strings, an
 * active flag and an integer risk.
 */
package ai.meltabex.android.data.savingpath

import androidx.annotation.Keep

@Keep
data class Content(
    val earningPerYear: String,
    val interestRate: String,
    val isActive: Boolean,
    val monthlySave: String,
    val name: String,
    val returnsYear: String,
    val usersSelection: String,
    val risk: Int
)
