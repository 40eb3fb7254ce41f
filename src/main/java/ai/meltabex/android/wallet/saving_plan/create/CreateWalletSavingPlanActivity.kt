/*
 * Hosts the saving plan creation screens by setting the activity's layout, which holds the
 * fragments shown above.
 */
package ai.meltabex.android.wallet.saving_plan.create

import ai.meltabex.android.R
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Creates saving plan
 */
class CreateWalletSavingPlanActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_wallet_saving_plan)
    }
}
