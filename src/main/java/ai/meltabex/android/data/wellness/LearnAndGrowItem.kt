/*
 * Describes a section of content entries with image, link and action text.
 */
package ai.meltabex.android.data.wellness

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class LearnAndGrowItem(
    val learnAndGrowContent: List<LearnAndGrowContent>,
    val sectionSubtitle: String,
    val sectionTitle: String,
    val imageUrl: String,
    val hreflink: String,
    val ctaText: String
) : Serializable {
    /**
     * Outside the constructor, so equals, hashCode and copy ignore it; starts true.
     */
    var isCollapsed: Boolean = true
}
