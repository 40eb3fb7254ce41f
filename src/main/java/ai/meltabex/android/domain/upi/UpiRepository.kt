package ai.meltabex.android.domain.upi

import ai.meltabex.android.data.ServiceProvider
import ai.meltabex.android.data.model.TransactionItem
import ai.meltabex.android.data.model.TransactionsSummary
import com.google.gson.JsonObject

/** The neobank account's UPI and transactions. The calls block: run them off the main thread. */
class UpiRepository(private val serviceProvider: ServiceProvider) {

    /** The account's own UPI id, where money transferred in arrives. */
    fun upiId(): String = serviceProvider.call<JsonObject>("GET", "upi/id", null, JsonObject::class.java)["upiId"].asString

    fun createUpiId(upiId: String, name: String): String =
        serviceProvider.call<JsonObject>("POST", "upi/ids", mapOf("upiId" to upiId, "name" to name), JsonObject::class.java)["upiId"].asString

    fun submitDebitCard(last6Digits: String, expiryMonth: String, expiryYear: String) {
        serviceProvider.call<JsonObject>("POST", "upi/debit-card",
            mapOf("last6Digits" to last6Digits, "expiryMonth" to expiryMonth, "expiryYear" to expiryYear), JsonObject::class.java)
    }

    /** Asks the server to collect [amount] into [upiId]; the reply is the request's status. */
    fun requestTransferIn(upiId: String, amount: Double): String =
        serviceProvider.call<JsonObject>("POST", "upi/transfer-in", mapOf("upiId" to upiId, "amount" to amount), JsonObject::class.java)["status"].asString

    /** The account's first transaction: the earliest date there is anything to show. */
    fun firstTransaction(): TransactionItem = serviceProvider.call("GET", "neobank/transactions/first", null, TransactionItem::class.java)

    /** Page [page] (from 0) of [pageSize] transactions between [from] and [to], newest first. */
    fun transactions(from: Long, to: Long, page: Int, pageSize: Int): TransactionsSummary =
        serviceProvider.call("GET", "neobank/transactions?from=$from&to=$to&offset=$page&limit=$pageSize", null, TransactionsSummary::class.java)
}
