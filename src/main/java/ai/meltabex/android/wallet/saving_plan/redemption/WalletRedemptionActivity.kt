/*
 * Sets activity_redemption as its content view once the base class onCreate has run, and adds
 * nothing else.
 */
package ai.meltabex.android.wallet.saving_plan.redemption

import ai.meltabex.android.R

import android.os.Bundle

import ai.meltabex.android.base.BaseActivity

class WalletRedemptionActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_redemption)
    }
}
