package ai.meltabex.android.data.model

/** One of the user's investment accounts (type MUTUAL_FUNDS …) with its KYC state. */
data class InvestmentResponse(val type: String = "", val kycStatus: String = "", val pan: String = "", val kycInfo: KycInfo? = null) {
    data class KycInfo(val id: String = "", val status: String = "", val subStatus: String = "", val reasons: List<String>? = null)
}
