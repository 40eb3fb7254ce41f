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

    // The create flow's plan (the amount step's details, the balance) as the initial deposit and auto-save read it.
    var plan = app.core.main.data.plan.PlanDetails()
    var savedAmount = 0.0
    private var holderName = ""
    private var displayName = ""
    private var accountNumber = ""
    private var autoSaveDate = ""
    fun years() = plan.years
    fun months() = plan.months
    fun targetAmount() = plan.amount
    fun savedAmount() = savedAmount
    fun dailyAmount() = plan.dailyAmount
    fun weeklyAmount() = plan.weeklyAmount
    fun monthlyAmount() = plan.monthlyAmount
    fun setDailyAmount(value: String) { plan.dailyAmount = value }
    fun setWeeklyAmount(value: String) { plan.weeklyAmount = value }
    fun setMonthlyAmount(value: String) { plan.monthlyAmount = value }
    fun autoSaveDate() = autoSaveDate
    fun setAutoSaveDate(value: String) { autoSaveDate = value }
    /** What the plan still needs to reach its target. */
    fun amountLimit() = plan.amount - savedAmount.toInt()
    fun setInitialAmount(value: Int) { amount = value.toString() }
    fun amountText() = amount
    fun setAmountValue(value: Double) { amountDecimal = value }
    fun setRecurringFlag(value: String) { flag = value }
    fun preferredName() = confirmedName
    fun holderName() = holderName
    fun displayName() = displayName
    fun accountNumber() = accountNumber
    fun setHolderName(value: String) { holderName = value }
    fun setDisplayName(value: String) { displayName = value }
    fun setAccountNumber(value: String) { accountNumber = value }
}
