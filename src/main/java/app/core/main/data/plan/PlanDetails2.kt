package app.core.main.data.plan

/** A plan template of the backend: the financial freedom plan, the custom plan, or a category's plan ([months]: its tenure). */
data class PlanDetails2(val id: String = "", val name: String = "", val code: String = "", val type: String = "", val amount: Int = 0, val description: String = "",
                        val months: Int = 0)
