package app.common.core.data.upi

/** A UPI transaction's state: PENDING, SUCCESS or FAILED. */
data class TransactionStatusResponse(val id: String, val status: String)
