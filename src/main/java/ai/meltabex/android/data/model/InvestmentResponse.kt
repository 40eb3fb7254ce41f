package ai.meltabex.android.data.model

/** One of the user's investment accounts (type MUTUAL_FUNDS …) with its KYC state, or a scheme's account and its
 *  state ("LINKED" once the bank account is linked). */
data class InvestmentResponse(val type: String = "", val kycStatus: String = "", val pan: String = "", val kycInfo: KycInfo? = null,
                              val schemeId: String = "", val status: String = "") {
    data class KycInfo(val id: String = "", val status: String = "", val subStatus: String = "", val reasons: List<String>? = null)
}
