package app.shared.core.data.model

/** An investment account of the user: a scheme's account and its state ("LINKED" once the bank account is linked). */
data class InvestmentResponse(val id: String = "", val schemeId: String = "", val status: String = "")
