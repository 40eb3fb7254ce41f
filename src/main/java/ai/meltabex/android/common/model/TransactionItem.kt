package ai.meltabex.android.common.model

/** A row of a plan's transactions: a deposit or withdrawal (type 1), or a reached milestone (type 2). */
data class TransactionItem(val id: String = "", val amount: Double = 0.0, val description: String = "", val createdOn: Long = 0L,
                           private val viewType: Int = 1) {
    fun viewType() = viewType
}
