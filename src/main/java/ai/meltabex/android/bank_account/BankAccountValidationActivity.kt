/*
 * Activity that only sets the bank account validation layout on creation; what the screen shows
 * comes from that layout and the base activity.
 */
package ai.meltabex.android.bank_account

import ai.meltabex.android.R
import android.os.Bundle
import ai.meltabex.android.base.BaseActivity

class BankAccountValidationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_account_validation)
    }
}
