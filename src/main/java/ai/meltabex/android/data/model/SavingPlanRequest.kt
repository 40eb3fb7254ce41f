package ai.meltabex.android.data.model

/** What the user chose for a plan: its title and category (a typed one for "Other"). */
class SavingPlanRequest {
    var title = ""
    var categoryId: String? = null
    var customCategory = ""
}
