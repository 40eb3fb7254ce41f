package app.core.main.data.plan

/** A plan template of the backend: the financial freedom plan or the custom plan. */
data class PlanDetails2(val id: String = "", val name: String = "", val code: String = "", val type: String = "", val amount: Int = 0, val description: String = "")
