/*
 * Groups the onboarding screen's wording: title, logo, header, a list of Content items, the
 * next-button label, and the SMS permission title, text and option strings.
 */
package ai.meltabex.android.data.onboarding.v2

import androidx.annotation.Keep

@Keep
data class OnboardingResponse(
    val contents: List<Content>,
    val header: String,
    val nextButtonText: String,
    val smsPermissionOption: List<String>,
    val smsPermissionText: String,
    val smsPermissionTitleText: String,
    val title: String,
    val titleLogo: String
)
