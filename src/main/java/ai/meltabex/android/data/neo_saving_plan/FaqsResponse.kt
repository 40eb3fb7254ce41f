/*
 * Wraps a list of Faqs entries as one response object.
 */
package ai.meltabex.android.data.neo_saving_plan

import androidx.annotation.Keep

@Keep
data class FaqsResponse(val faqs: List<Faqs>)
