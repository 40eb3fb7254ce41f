/*
 * Hosts the saving-plan creation screens by inflating activity_create_saving_plan as its content.
 */
package ai.meltabex.android.saving_plan.create

import android.os.Bundle
import ai.meltabex.android.R
import ai.meltabex.android.base.BaseActivity

class CreateSavingPlanActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_saving_plan)
    }
}
