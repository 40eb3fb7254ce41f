/*
 * Maps each wallet operation onto one call to the shared ServiceProvider, passing the HTTP method,
 * a path, an optional request body and the type the reply is read as. Reads use GET with no body,
 * while submit, save and withdraw use POST with a body. The repository keeps no state besides the
 * provider, so its methods can be called in any order.
 */
package ai.meltabex.android.wallet

import ai.meltabex.android.common.model.TransactionItem
import ai.meltabex.android.data.ServiceProvider
import ai.meltabex.android.data.model.FinancialFreedomPlanRequest
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.data.neo_saving_plan.SavingCategory
import app.core.main.data.plan.PlanDetails
import app.shared.core.data.model.SavingPlanSaveResponse
import com.google.gson.reflect.TypeToken

/** The backend's wallet endpoints: the wallet's saving plans, their transactions and withdrawals. */
class WalletRepository(private val services: ServiceProvider) {

    /**
     * A list result passes a Gson TypeToken's Type rather than a Class, because a Class cannot
     * carry the List's element type after erasure; the anonymous subclass keeps it.
     */
    fun plans(): List<NeoSavingPlanResponse> = services.call("GET", "wallet/plans", null, object : TypeToken<List<NeoSavingPlanResponse>>() {}.type)

    fun categories(): List<SavingCategory> = services.call("GET", "wallet/categories", null, object : TypeToken<List<SavingCategory>>() {}.type)

    /**
     * The id goes into the path and the type into the query as given; for example, type "A" and id
     * "42" give wallet/plans/42?type=A.
     */
    fun plan(type: String, id: String): NeoSavingPlanResponse = services.call("GET", "wallet/plans/$id?type=$type", null, NeoSavingPlanResponse::class.java)

    fun transactions(type: String, id: String): List<TransactionItem> =
        services.call("GET", "wallet/plans/$id/transactions?type=$type", null, object : TypeToken<List<TransactionItem>>() {}.type)

    /**
     * The request object itself is the body, and the reply is read as a single plan.
     */
    fun submit(request: FinancialFreedomPlanRequest): NeoSavingPlanResponse = services.call("POST", "wallet/plans/submit", request, NeoSavingPlanResponse::class.java)

    /**
     * Unlike submit, the reply is read as a SavingPlanSaveResponse, not as a plan.
     */
    fun save(details: PlanDetails): SavingPlanSaveResponse = services.call("POST", "wallet/plans", details, SavingPlanSaveResponse::class.java)

    /**
     * The amount is wrapped in a one-entry map so the body carries it under the key amount; for
     * example, withdraw("42", 500) posts amount 500 to wallet/plans/42/withdraw.
     */
    fun withdraw(id: String, amount: Int): NeoSavingPlanResponse = services.call("POST", "wallet/plans/$id/withdraw", mapOf("amount" to amount), NeoSavingPlanResponse::class.java)
}
