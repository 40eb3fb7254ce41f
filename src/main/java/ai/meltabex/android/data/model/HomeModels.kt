package ai.meltabex.android.data.model

import androidx.annotation.Keep
import java.io.Serializable

/** A spending category; id -1 holds the transactions no category matched. */
@Keep
data class Category(val id: Int, val name: String, val imageUrl: String? = null) : Serializable

/** What was spent in one category this month. */
@Keep
data class CategoryAggregate(val categoryId: Int, var totalSpent: Double, val imageUrl: String?, val name: String) : Serializable

/** A page of the transactions read from the user's bank SMS. */
@Keep
data class Transactions(val items: List<Transaction>, val total: Int) {
    @Keep
    data class Transaction(
        val id: Long,
        val merchant: String,
        val amount: Double,
        val date: String,
        val sms: String,
        val status: String?,
        val categoryId: Int,
        val iconUrl: String?
    ) : Serializable {
        fun iconUrl() = iconUrl
        fun displayName() = merchant
        fun amount() = amount
        fun date() = date
        fun smsText() = sms
        fun status() = status
        fun categoryId() = categoryId
    }
}

/** The month's spending: total, budget, by category, and the running total per day. */
@Keep
data class SpendingSummary(
    val month: String,
    val totalAmount: Double,
    val budget: Double,
    val categories: List<CategoryAggregate>,
    val points: List<Point>
) {
    fun totalAmount() = totalAmount

    @Keep
    data class Point(val label: String, val amount: Double) {
        fun amount(): Number = amount
        fun label() = label
    }
}

/** One SMS read from the device, as sent to the server. */
@Keep
data class Sms(val id: Long, val address: String, val body: String, val date: Long)

@Keep
data class SmsUpload(val messages: List<Sms>)

@Keep
data class RecategorizeRequest(val categoryId: Int, val ignored: Boolean)

@Keep
data class BudgetMonth(val month: String, val spent: Double, val budget: Double)

@Keep
data class Notification(val id: String, val title: String, val message: String, val createdAt: String)
