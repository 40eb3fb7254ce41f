/*
 * Display content for one credit option: background and list icon images, header and list text,
 * title, subtitle with its lines, a button label and link, and a groupId.
 */
package ai.meltabex.android.data.creditoption

import androidx.annotation.Keep

@Keep
data class Credit(
    val backgroundImage: String,
    val buttonHref: String,
    val buttonText: String,
    val creditListContent: String,
    val creditListHeader: String,
    val creditListIcon: String,
    val creditName: String,
    val groupId: String,
    val subTitle: String,
    val subTitleContent: List<String>,
    val title: String
)
