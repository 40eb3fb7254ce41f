package ai.meltabex.android.data.model

/**
 * What the user chose for a plan: its title and category (a typed one for "Other"); for an existing
 * plan, its editable details and auto-save (siOpted "Y"/"N"), confirmed by [otp] where one is asked for.
 */
class SavingPlanRequest(
    var otp: String = "",
    val lastTransactionId: String? = "",
    val imgUrl: String? = "",
    val neoSavingPlanName: String = "",
    val active: String = "Y",
    val siAmount: String = "",
    val siDate: String = "",
    val weekDay: Int = 0,
    val siFrequency: String = "",
    val siOpted: String = "",
    val monthlyTargetAmount: Double = 0.0
) {
    var title = ""
    var categoryId: String? = null
    var customCategory = ""
}
