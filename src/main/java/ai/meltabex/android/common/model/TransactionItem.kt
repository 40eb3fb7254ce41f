package ai.meltabex.android.common.model

/** One transaction of a saving plan; [amount] is negative for a withdrawal. */
data class TransactionItem(val id: String = "", val amount: Double = 0.0, val description: String = "", val createdOn: Long = 0L)
