/*
 * Wraps the mutual-fund endpoints as blocking calls through ServiceProvider.call, which takes the
 * HTTP method, a path, an optional body and the type to parse the reply into. Reads are GETs with
 * a null body, and actions are POSTs with a map body. List replies pass a Gson TypeToken so the
 * element type survives erasure. The onboarding calls run from steps and schemeInfo through
 * submitPan, folioOptions and the folio parts to verifyFolioOtp and submitFolio. In folio, a null
 * body is sent as an empty map, and part "" posts to mutual-funds/folio itself because the
 * trailing slash is trimmed.
 */
package ai.meltabex.android.saving_plan.mf

import ai.meltabex.android.data.ServiceProvider
import com.google.gson.reflect.TypeToken

/** The backend's mutual-fund endpoints. */
class MutualFundRepository(private val services: ServiceProvider) {

    /**
     * Every parameter has a default, so Kotlin also emits a no-argument constructor. fullName is
     * the only field that may be null.
     */
    data class PersonalDetails(private val fullName: String? = "", private val email: String = "", private val mobile: String = "") {
        /**
         * The properties are private, so these functions are the only way to read them; data-class
         * equality still covers all three.
         */
        fun getFullName() = fullName
        fun getEmail() = email
        fun getMobile() = mobile
    }

    /**
     * The anonymous TypeToken subclass keeps List<String>'s element type, which a plain class
     * literal would lose.
     */
    fun savedUpis(): List<String> = services.call("GET", "mutual-funds/upis", null, object : TypeToken<List<String>>() {}.type)

    fun personalDetails(): PersonalDetails = services.call("GET", "mutual-funds/personal-details", null, PersonalDetails::class.java)

    /**
     * planId may be null and is put in the body as given. The returned orderNumber is the key
     * order(number) looks up.
     */
    fun createOrder(planId: String?, mode: String, amount: String, vpa: String): MutualFundOrder =
        services.call("POST", "mutual-funds/orders", mapOf("planId" to planId, "mode" to mode, "amount" to amount, "vpa" to vpa), MutualFundOrder::class.java)

    /**
     * Reads one order again by the orderNumber that createOrder returned.
     */
    fun order(number: String): MutualFundOrder = services.call("GET", "mutual-funds/orders/$number", null, MutualFundOrder::class.java)

    fun investments(): List<ai.meltabex.android.data.model.InvestmentResponse> =
        services.call("GET", "mutual-funds/investments", null, object : TypeToken<List<ai.meltabex.android.data.model.InvestmentResponse>>() {}.type)

    /**
     * A POST with no body: the reference in the path alone names the KYC application to retry.
     */
    fun retryKyc(reference: String): ai.meltabex.android.data.model.InvestmentResponse =
        services.call("POST", "mutual-funds/kyc/$reference/retry", null, ai.meltabex.android.data.model.InvestmentResponse::class.java)

    fun closeReasons(): List<String> = services.call("GET", "mutual-funds/close-reasons", null, object : TypeToken<List<String>>() {}.type)

    /**
     * Posts only the amount and returns the exit-load status for withdrawing it from this plan.
     */
    fun exitLoad(planId: String, amount: String): ai.meltabex.android.data.neo_saving_plan.ExitLoadStatusResponse =
        services.call("POST", "mutual-funds/plans/$planId/exit-load", mapOf("amount" to amount), ai.meltabex.android.data.neo_saving_plan.ExitLoadStatusResponse::class.java)

    /**
     * The body map is passed through as given, so its keys are up to the caller.
     */
    fun withdraw(planId: String, body: Map<String, Any?>): ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse =
        services.call("POST", "mutual-funds/plans/$planId/withdraw", body, ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse::class.java)

    /**
     * The reply is parsed as a Map and handed back as Any?, so callers get no typed fields from
     * it.
     */
    fun documentsReady(): Any? = services.call("POST", "mutual-funds/steps/documents", null, Map::class.java)

    fun mfPlan(id: String): ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse =
        services.call("GET", "mutual-funds/plans/$id", null, ai.meltabex.android.data.neo_saving_plan.NeoSavingPlanResponse::class.java)

    fun bankDetails(): FolioBankDetails = services.call("GET", "mutual-funds/bank-details", null, FolioBankDetails::class.java)

    // Auto-save by UPI (mode, type, upi, startDate): its mandate, approved in the UPI app unless already.
    fun autoSave(planId: String, body: Map<String, String>): MutualFundOrder = services.call("POST", "mutual-funds/plans/$planId/auto-save", body, MutualFundOrder::class.java)

    // MF onboarding.
    fun steps(): List<ai.meltabex.android.saving_plan.StepItem> = services.call("GET", "mutual-funds/steps", null, object : TypeToken<List<ai.meltabex.android.saving_plan.StepItem>>() {}.type)

    /**
     * Returns the document link and the list of schemes; InfoMfObserver reads each scheme's
     * schName and nav.
     */
    fun schemeInfo(): SchemeInfoResponse = services.call("GET", "mutual-funds/scheme-info", null, SchemeInfoResponse::class.java)

    fun submitPan(pan: String): ai.meltabex.android.data.model.InvestmentResponse =
        services.call("POST", "mutual-funds/pan", mapOf("pan" to pan), ai.meltabex.android.data.model.InvestmentResponse::class.java)

    /**
     * The options fill the personal-details spinners through OptionsCallback.
     */
    fun folioOptions(): ai.meltabex.android.data.model.PersonalDetailsOptions =
        services.call("GET", "mutual-funds/folio/options", null, ai.meltabex.android.data.model.PersonalDetailsOptions::class.java)

    /** Sends a part of the folio ("personal", "other", "" for the bank account, "otp" to send the OTP again). */
    fun folio(part: String, body: Map<String, String>?): Any? = services.call("POST", "mutual-funds/folio/$part".trimEnd('/'), body ?: emptyMap<String, String>(), Map::class.java)

    /**
     * A verified OTP returns the folio's bank details.
     */
    fun verifyFolioOtp(otp: String): FolioBankDetails = services.call("POST", "mutual-funds/folio/otp/verify", mapOf("otp" to otp), FolioBankDetails::class.java)

    /**
     * Posts an empty map rather than null, so the request always carries a body.
     */
    fun submitFolio(): FolioBankDetails = services.call("POST", "mutual-funds/folio/submit", emptyMap<String, String>(), FolioBankDetails::class.java)
}

/** The folio's bank account. */
data class FolioBankDetails(val id: String = "", val bankName: String = "", val accountNumber: String = "", val ifsc: String = "", val income: String? = null)

/** The Signzy link for the documents and the schemes on offer. */
data class SchemeInfoResponse(val signzyUrl: String? = null, val schemes: List<Map<String, Any>> = listOf())
