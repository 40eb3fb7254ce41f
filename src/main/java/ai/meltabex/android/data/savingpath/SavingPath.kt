/*
 * Describes one saving path: its display texts, image URL and status, its Content options and a
 * SchemeInfo list.
 */
package ai.meltabex.android.data.savingpath

import androidx.annotation.Keep

@Keep
data class SavingPath(
    val content: List<Content>,
    val description: String,
    val footerText: String,
    val helpText: String,
    val id: String,
    val pathName: String,
    val imgUrl: String,
    val schemeInfo: List<SchemeInfo>,
    val status: String,
    val title: String
)
