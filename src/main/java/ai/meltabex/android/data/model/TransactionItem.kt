package ai.meltabex.android.data.model

/** One transaction of the neobank account; [type] is CREDIT or DEBIT. */
data class TransactionItem(
    val id: String,
    val description: String,
    val amount: Double,
    val type: String,
    val timestamp: Long,
)

/** A page of a date range's transactions, with the totals of the whole range. */
class TransactionsSummary(val credit: Double, val debit: Double, val transactions: MutableList<TransactionItem>)
