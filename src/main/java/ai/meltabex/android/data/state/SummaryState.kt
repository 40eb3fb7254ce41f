package ai.meltabex.android.data.state

import ai.meltabex.android.data.model.SpendingSummary

/** The spending tab's state once the month's summary has loaded. */
data class SummaryState(val summary: SpendingSummary, val smsCount: Int)
