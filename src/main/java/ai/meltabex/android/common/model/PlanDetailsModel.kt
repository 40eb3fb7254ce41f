package ai.meltabex.android.common.model

import ai.meltabex.android.data.savingpath.SchemeInfo

/** A plan that is still pending: its scheme and the scheme's document. */
data class PlanDetailsModel(val scheme: Scheme = Scheme(), val schemeInfo: SchemeInfo? = null, val schemeDoc: String? = null) {
    data class Scheme(val id: String = "")
}
