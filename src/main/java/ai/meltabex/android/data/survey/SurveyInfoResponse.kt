/*
 * Wraps the list of surveys returned together in one response.
 */
package ai.meltabex.android.data.survey

import androidx.annotation.Keep

@Keep
data class SurveyInfoResponse(
    val survey : List<Survey>
)
