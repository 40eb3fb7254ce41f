/*
 * Pairs an emoji string with a title and implements java.io.Serializable.
 */
package ai.meltabex.android.data.wellness

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class LearnAndGrowContent(
    val emojiIcon: String,
    val title: String
) : Serializable
