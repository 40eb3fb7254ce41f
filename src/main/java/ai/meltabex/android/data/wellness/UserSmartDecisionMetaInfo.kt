/*
 * Stores one user's smart-decision record: timestamps, identifiers, a type string, and optional
 * system and user-updated values.
 */
package ai.meltabex.android.data.wellness

import androidx.annotation.Keep

@Keep
data class UserSmartDecisionMetaInfo(
    val createdOn: Long,
    val id: String,
    val lastModifiedOn: Long,
    val neoUserId: String,
    val smartMetaType: String,
    val smartValue: SmartValue?,
    val userUpdatedValue: UserUpdatedValue?
)
