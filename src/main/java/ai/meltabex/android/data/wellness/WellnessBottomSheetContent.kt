/*
 * Holds the title, description, image string and button label for a wellness bottom sheet.
 */
package ai.meltabex.android.data.wellness

import androidx.annotation.Keep

@Keep
data class WellnessBottomSheetContent(
    val buttonCta: String,
    val description: String,
    val featuredImage: String,
    val sheetTitle: String
)
