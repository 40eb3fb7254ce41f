package ai.meltabex.android.data.model

import ai.meltabex.android.data.savingpath.SchemeInfo

/** A saving plan as the MF screens describe it: the plan and its scheme; a pending plan's details also bring the
 *  scheme's info and document. */
data class PlanDetailsModel(
    val createdOn: Long, val id: String, val lastModifiedOn: Long, val name: String, val regardsId: String,
    val userId: String, val scheme: Scheme, val targetAmount: Int, val tenureMonths: String, val planType: String,
    val maturityDate: String?, val tenureYears: String, val masterPlanId: String, val durationType: String,
    val imgUrl: String, val serviceProvider: String, val targetDate: String?, val durationInDays: Int,
    val trackerTitle: String, val trackerDescription: String, val trackerCta: String,
    val schemeInfo: SchemeInfo? = null, val schemeDoc: String? = null
) {
    data class Scheme(
        val schemeCategoryName: String, val schemeRiskType: String, val settledNaV: Int, val currentNav: Int,
        val schemeType: String, val triggerDate: Int, val triggerDay: Int, val initiallySavingPath: Int,
        val thereafterSavingPath: Int, val frequency: Int, val schemeCode: String, val schemeName: String,
        val sipMinimumAmount: String, val sipMinimumInstallments: String, val id: String = ""
    )
}
