/*
 * Thin wrappers around services.call for the general saving-plan endpoints: templates, categories,
 * creating, reading and activating plans, returns projections, saving paths, investments and
 * scheme selection. Each method returns the decoded reply synchronously, so callers run it inside
 * a background load. Calls that return a collection pass a TypeToken so the element type survives
 * erasure, and the others pass a class literal.
 */
package ai.meltabex.android.saving_plan

import ai.meltabex.android.data.ServiceProvider
import ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse
import ai.meltabex.android.data.neo_saving_plan.SavingCategory
import ai.meltabex.android.data.savingpath.PlanReturnsResponse
import ai.meltabex.android.data.sipcalculator.SipRequest
import app.core.main.data.plan.PlanDetails
import app.core.main.data.plan.PlanDetails2
import ai.meltabex.android.data.savingpath.SavingPathResponse
import ai.meltabex.android.data.model.InvestmentResponse
import ai.meltabex.android.data.model.PlanDetailsModel
import ai.meltabex.android.data.savingplandetail2.SavingPlanDetail2
import ai.meltabex.android.common.model.TransactionItem
import com.google.gson.reflect.TypeToken

/** The backend's saving-plan endpoints. */
class SavingPlanRepository(private val services: ServiceProvider) {

    /**
     * The view model sorts these by type: FINANCIAL_FREEDOM goes to one result and every other
     * template to the custom one.
     */
    fun templates(): List<PlanDetails2> = services.call("GET", "saving-plans/templates", null, object : TypeToken<List<PlanDetails2>>() {}.type)

    fun categories(): List<SavingCategory> = services.call("GET", "saving-plans/categories", null, object : TypeToken<List<SavingCategory>>() {}.type)

    /**
     * The template gives the target amount and the tenure in months, which createPlan copies into
     * the new plan.
     */
    fun template(categoryId: String): PlanDetails2 = services.call("GET", "saving-plans/categories/$categoryId/template", null, PlanDetails2::class.java)

    /**
     * Used by loadSavingPlans and, for the mutual-fund screens, by fetchSavingPlans.
     */
    fun plans(): List<NeoSavingPlanResponse> = services.call("GET", "saving-plans", null, object : TypeToken<List<NeoSavingPlanResponse>>() {}.type)

    /**
     * A mutual-fund plan read here is swapped in loadPlan for the mutual-fund repository's
     * version, which carries the fund's figures.
     */
    fun plan(id: String): NeoSavingPlanResponse = services.call("GET", "saving-plans/$id", null, NeoSavingPlanResponse::class.java)

    /**
     * The PlanDetails object is the request body as it is, with whatever name, code, amount and
     * tenure the caller set.
     */
    fun create(details: PlanDetails): NeoSavingPlanResponse = services.call("POST", "saving-plans", details, NeoSavingPlanResponse::class.java)

    /**
     * A POST, because the projection's inputs travel in the request body.
     */
    fun returns(request: SipRequest): PlanReturnsResponse = services.call("POST", "saving-plans/sip-returns", request, PlanReturnsResponse::class.java)

    fun paths(): SavingPathResponse = services.call("GET", "saving-plans/paths", null, SavingPathResponse::class.java)

    fun investments(): List<InvestmentResponse> = services.call("GET", "saving-plans/investments", null, object : TypeToken<List<InvestmentResponse>>() {}.type)

    /**
     * The scheme id and the master plan id are sent as they are. An empty scheme id is passed
     * through when setSchemeId got null.
     */
    fun setScheme(planId: String, schemeId: String, masterId: String): NeoSavingPlanResponse =
        services.call("POST", "saving-plans/$planId/scheme", mapOf("schemeId" to schemeId, "neoMasterSavingPlanId" to masterId), NeoSavingPlanResponse::class.java)

    /**
     * Several detail records come back for one plan, hence the list.
     */
    fun details(id: String): List<SavingPlanDetail2> = services.call("GET", "saving-plans/$id/details", null, object : TypeToken<List<SavingPlanDetail2>>() {}.type)

    /**
     * Read by loadPlan for the scheme details and by refreshSteps for the onboarding tracker.
     */
    fun pendingDetails(id: String): PlanDetailsModel = services.call("GET", "saving-plans/$id/pending-details", null, PlanDetailsModel::class.java)

    fun transactions(id: String): List<TransactionItem> = services.call("GET", "saving-plans/$id/transactions", null, object : TypeToken<List<TransactionItem>>() {}.type)

    /**
     * There is no body; the path alone turns auto-save off, and the reply is the updated plan.
     */
    fun disableAutoSave(id: String): NeoSavingPlanResponse = services.call("POST", "saving-plans/$id/auto-save/disable", null, NeoSavingPlanResponse::class.java)

    // The long-term plan (its reference is the plan's id) and the OTP that activates it with the first installment.
    fun activateLongTerm(details: PlanDetails): NeoSavingPlanResponse = services.call("POST", "saving-plans/${details.reference}/long-term", details, NeoSavingPlanResponse::class.java)

    /**
     * The installment amount travels with the OTP so the server can take the first installment
     * when it verifies.
     */
    fun verifyOtp(id: String, otp: String, amount: Int): NeoSavingPlanResponse =
        services.call("POST", "saving-plans/$id/otp/verify", mapOf("otp" to otp, "amount" to amount), NeoSavingPlanResponse::class.java)
    /**
     * deposit is typed Any. The view model sends a map of amount, accountNumber and displayName.
     */
    fun activate(id: String, deposit: Any): NeoSavingPlanResponse = services.call("POST", "saving-plans/$id/activate", deposit, NeoSavingPlanResponse::class.java)

    /**
     * Each account is decoded into the plan-created screen's InvestmentAccount class.
     */
    fun investmentAccounts(): List<shared.app.main.ui.plancreated.InvestmentAccount> =
        services.call("GET", "saving-plans/investment-accounts", null, object : TypeToken<List<shared.app.main.ui.plancreated.InvestmentAccount>>() {}.type)
}
