/*
 * Immutable snapshot of SMS processing progress for one user, with message counts and a status
 * string.
 */
package ai.meltabex.android.data.smsstatistics

import androidx.annotation.Keep

@Keep
data class SmsReadStatisticsResponse(
    val currentUakId: Int,
    val isProcessingCompleted: Boolean,
    val neoUserId: String,
    val noOfMessages: Int,
    val nofMessagesInProcessing: Int,
    val nofMessagesProcessed: Int,
    val processingStatus: String,
    val smsBalanceSheetCount: Int
)
