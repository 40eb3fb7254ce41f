package app.common.core.data.request

/** Money into a plan: from the bank account (upi empty, confirmed by OTP) or by a UPI collect request to [upi]. */
data class AddFundsRequest(var amount: Int, var requestType: String, var upi: String, var VPA: String) {
    fun clear() { amount = 0; upi = ""; VPA = "" }
}
