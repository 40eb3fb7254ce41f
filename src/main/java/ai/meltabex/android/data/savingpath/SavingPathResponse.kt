/*
 * Wraps the whole list of SavingPath entries that come back together.
 */
package ai.meltabex.android.data.savingpath

import androidx.annotation.Keep

@Keep
data class SavingPathResponse(
    val savingPath: List<SavingPath>
)
