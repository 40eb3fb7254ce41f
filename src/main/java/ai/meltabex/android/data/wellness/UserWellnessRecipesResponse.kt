/*
 * Holds two lists of recipe strings, one active, one recommended.
 */
package ai.meltabex.android.data.wellness

import androidx.annotation.Keep

@Keep
data class UserWellnessRecipesResponse(
    val active: List<String>,
    val recommended: List<String>
)
