package ai.meltabex.android.data.model

/** A financial freedom plan as the wallet submits it: the amount typed, the template's name and code, and its terms. */
class FinancialFreedomPlanRequest {
    var amount = ""
    var planName = ""
    var code = ""
    var refCode = ""
    var description = ""
    var minMonths = ""
    var maxMonths = ""
    var days = ""
    var flag = ""
    var confirmedName = ""
    var limit = 0
    var amountValue = 0
    var total = 0
    var multiplier = 0
    var amountDecimal = 0.0
}
