/*
 * Thin wrappers around services.call for the endpoints that change money on a saving plan: adding
 * funds with OTP confirmation, polling a UPI transaction, auto-save, editing, withdrawing and
 * closing. Each method builds a path from the plan id and, where needed, a body map. It then
 * returns the reply decoded into the given class or type, synchronously. The view model runs these
 * calls inside load blocks, and most replies are the updated plan.
 */
package ai.meltabex.android.saving_plan

import ai.meltabex.android.data.ServiceProvider
import ai.meltabex.android.data.model.SavingPlanRequest
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanFormResponse
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import app.common.core.data.request.AddFundsRequest
import app.common.core.data.upi.TransactionStatusResponse
import app.main.common.data.request.UpdateSavingPlanRequest
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.Base64

/** The backend's endpoints that move money on a plan (add, withdraw, close) and edit it. */
class SavingPlanMoneyRepository(private val services: ServiceProvider) {
    /**
     * The reply class shared by every endpoint that returns the updated plan.
     */
    private val plan = NeoSavingPlanResponse::class.java

    /**
     * Starts adding funds. The plan returned carries lastTransactionId, which the view model keeps
     * so it can poll the UPI status with transactionStatus.
     */
    fun addFunds(id: String, request: AddFundsRequest): NeoSavingPlanResponse = services.call("POST", "saving-plans/$id/add-funds", request, plan)

    /**
     * The second step of adding funds: the OTP typed by the user confirms the deposit started by
     * addFunds.
     */
    fun confirmAddFunds(id: String, otp: String): NeoSavingPlanResponse = services.call("POST", "saving-plans/$id/add-funds/confirm", mapOf("otp" to otp), plan)

    fun transactionStatus(transactionId: String): TransactionStatusResponse =
        services.call("GET", "upi-transactions/$transactionId", null, TransactionStatusResponse::class.java)

    /**
     * No body is sent. The reply is left as a raw JsonObject because none of its fields are read
     * here.
     */
    fun sendOtp(id: String): JsonObject = services.call("POST", "saving-plans/$id/otp", null, JsonObject::class.java)

    /**
     * PUT with the whole request as the body; the reply is the plan with its new auto-save
     * settings.
     */
    fun autoSave(id: String, request: SavingPlanRequest): NeoSavingPlanResponse = services.call("PUT", "saving-plans/$id/auto-save", request, plan)

    /**
     * request is typed Any because the view model sends either a SavingPlanRequest or an
     * UpdateSavingPlanRequest to the same endpoint.
     */
    fun update(id: String, request: Any): NeoSavingPlanResponse = services.call("PUT", "saving-plans/$id", request, plan)

    /**
     * amount is sent as a JSON number and instant as the string given, under the keys shown.
     */
    fun withdraw(id: String, reason: String, amount: Int, description: String, instant: String): NeoSavingPlanResponse = services.call("POST",
        "saving-plans/$id/withdraw", mapOf("reason" to reason, "amount" to amount, "description" to description, "instant" to instant), plan)

    /**
     * The TypeToken keeps the List's element type, which a plain class literal would lose to
     * erasure.
     */
    fun closeReasons(id: String): List<String> = services.call("GET", "saving-plans/$id/close-reasons", null, object : TypeToken<List<String>>() {}.type)

    /**
     * The reply is a form response, not a plan. The status argument travels under the key
     * withdrawalStatus.
     */
    fun requestClose(id: String, reason: String, amount: Int, status: String, otherReason: String): NeoSavingPlanFormResponse = services.call("POST",
        "saving-plans/$id/close-request", mapOf("reason" to reason, "amount" to amount, "withdrawalStatus" to status, "otherReason" to otherReason),
        NeoSavingPlanFormResponse::class.java)

    /**
     * The final close step, confirmed by the OTP.
     */
    fun close(id: String, otp: String): NeoSavingPlanResponse = services.call("POST", "saving-plans/$id/close", mapOf("otp" to otp), plan)

    /** Uploads the image file; the reply is its URL. */
    fun uploadImage(file: File): String = services.call<JsonObject>("POST", "images",
        mapOf("name" to file.name, "data" to Base64.getEncoder().encodeToString(file.readBytes())), JsonObject::class.java).get("url").asString
}
