/*
 * Holds the optional smart-decision record returned for a user's salary.
 */
package ai.meltabex.android.data.wellness

import androidx.annotation.Keep

@Keep
data class UserSalaryResponse(
    val userSmartDecisionMetaInfo: UserSmartDecisionMetaInfo?
)
