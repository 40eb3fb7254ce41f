/*
 * Reads home, spending, category, transaction and budget data through blocking ServiceProvider
 * calls. Reads go through get, which passes a TypeToken of the reified type, so replies such as
 * List<Blog> parse with their element type. Actions with no useful reply go through post, whose
 * body defaults to an empty JsonObject.
 */
package ai.meltabex.android.domain.home

import ai.meltabex.android.data.ServiceProvider
import ai.meltabex.android.data.creditoption.CreditOptionResponse
import ai.meltabex.android.data.model.Blog
import ai.meltabex.android.data.model.BudgetMonth
import ai.meltabex.android.data.model.Category
import ai.meltabex.android.data.model.HomeSummary
import ai.meltabex.android.data.model.Notification
import ai.meltabex.android.data.model.RecategorizeRequest
import ai.meltabex.android.data.model.SpendingSummary
import ai.meltabex.android.data.model.Transactions
import ai.meltabex.android.data.model.UpdateInfo
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/** The home data of the signed-in user. The calls block: run them off the main thread. */
class HomeRepository(private val serviceProvider: ServiceProvider) {

    /**
     * Reified T keeps the full generic type at run time, which T::class.java alone would lose for
     * a list.
     */
    private inline fun <reified T> get(path: String): T = serviceProvider.call("GET", path, null, object : TypeToken<T>() {}.type)

    /**
     * The reply is parsed as JsonObject and dropped, so only a thrown error reaches the caller.
     */
    private fun post(path: String, body: Any = JsonObject()) {
        serviceProvider.call<JsonObject>("POST", path, body, JsonObject::class.java)
    }

    fun summary(): HomeSummary = get("home/summary")

    fun dismissNudge(id: String) = post("home/nudges/$id/dismiss")

    fun markTipSeen(id: String) = post("home/tips/$id/seen")

    fun blogs(): List<Blog> = get("home/blogs")

    fun creditOptions(): CreditOptionResponse = get("home/credit-options")

    fun checkForUpdate(version: Int): UpdateInfo = get("app/update?version=$version")

    fun notifications(): List<Notification> = get("notifications")

    fun spending(): SpendingSummary = get("spending/summary")

    /**
     * Calls ServiceProvider directly because it needs PUT and a typed reply.
     */
    fun setBudget(amount: Double): SpendingSummary =
        serviceProvider.call("PUT", "spending/budget", mapOf("amount" to amount), SpendingSummary::class.java)

    fun categories(): List<Category> = get("categories")

    fun transactions(categoryId: Int, page: Int, size: Int): Transactions =
        get("transactions?categoryId=$categoryId&page=$page&size=$size")

    /**
     * Calls ServiceProvider directly because the reply is typed, unlike post's.
     */
    fun recategorize(id: Long, categoryId: Int, ignored: Boolean): Transactions.Transaction =
        serviceProvider.call("POST", "transactions/$id/category", RecategorizeRequest(categoryId, ignored), Transactions.Transaction::class.java)

    /**
     * A null categoryId drops the query and gives budgets/history; a categoryId of 5 gives
     * budgets/history?categoryId=5.
     */
    fun budgetHistory(categoryId: Int?): List<BudgetMonth> =
        get("budgets/history" + (categoryId?.let { "?categoryId=$it" } ?: ""))
}
