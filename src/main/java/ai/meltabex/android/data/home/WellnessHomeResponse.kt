/*
 * Describes a wellness home payload that Gson parses into one user record carrying a list of tip
 * cards. The @Keep annotations stop code shrinking from renaming or dropping these classes, so
 * reflection-based parsing still finds their fields.
 */
package ai.meltabex.android.data.home

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * createdOn and lastModifiedOn are Long values taken straight from the JSON; no unit conversion
 * happens here.
 */
@Keep
data class WellnessHomeResponse(
    @SerializedName("createdOn")
    val createdOn: Long,
    @SerializedName("id")
    val id: String,
    @SerializedName("lastModifiedOn")
    val lastModifiedOn: Long,
    @SerializedName("neoUserId")
    val neoUserId: String,
    @SerializedName("tips")
    val tips: List<Tip>
) {
    /**
     * Each Tip pairs display text and image URLs with isAchieved and requiredScore; this class
     * only carries them and derives nothing from them.
     */
    @Keep
    data class Tip(
        @SerializedName("cardImageUrl")
        val cardImageUrl: String,
        @SerializedName("cardTitle")
        val cardTitle: String,
        @SerializedName("cardType")
        val cardType: String,
        @SerializedName("content")
        val content: String,
        @SerializedName("deepLink")
        val deepLink: String,
        @SerializedName("identifier")
        val identifier: String,
        @SerializedName("imageUrl")
        val imageUrl: String,
        @SerializedName("isAchieved")
        val isAchieved: Boolean,
        @SerializedName("requiredScore")
        val requiredScore: Int,
        @SerializedName("title")
        val title: String,
    )
}
