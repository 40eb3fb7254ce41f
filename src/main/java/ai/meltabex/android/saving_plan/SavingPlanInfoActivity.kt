/*
 * Shows the saving plan info layout when created and does nothing else.
 */
package ai.meltabex.android.saving_plan

import ai.meltabex.android.R
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class SavingPlanInfoActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saving_plan_info)


    }
}
