package ai.meltabex.android.data.model

/**
 * The plan being set up: as the wallet submits a financial freedom plan (the amount typed, the
 * template's name and code, its terms), and the auto-save frequency and weekday being edited.
 */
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

    private var frequency = ""
    private var weekDay = 1
    fun frequency() = frequency
    fun setFrequency(value: String) { frequency = value }
    fun weekDay() = weekDay
    fun setWeekDay(value: Int) { weekDay = value }
}
