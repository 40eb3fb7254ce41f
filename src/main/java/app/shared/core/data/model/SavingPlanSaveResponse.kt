package app.shared.core.data.model

/** A saved wallet plan: its id and the first contribution to pay. */
data class SavingPlanSaveResponse(val savingPlanId: String = "", val walletContribution: String = "0")
