/*
 * Data classes for nudges and smart tips. @Keep stops code shrinking from renaming or removing
 * them, so reflection-based parsing keeps finding their fields.
 */
package app.core.main.data.model

import androidx.annotation.Keep

@Keep
data class NudgeResponse(
    val id: String,
    val title: String,
    val description: String,
    val ctaText: String,
    val deepLink: String,
    val imageUrl: String?,
    val neoSavingPlanId: String?,
    val priority: Int,
    val type: String,
    val backgroundColor: String?,
    val textColor: String?,
    val createdAt: String?,
    val expiresAt: String?,
    val isDismissible: Boolean
)

/**
 * amount is a Number, so it accepts whole or decimal values.
 */
@Keep
data class SmartTip(
    val id: String,
    val deepLink: String,
    val title: String,
    val category: String,
    val neoSavingPlanId: String?,
    val amount: Number
)
