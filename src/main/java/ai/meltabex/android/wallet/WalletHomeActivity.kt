package ai.meltabex.android.wallet

import ai.meltabex.android.R
import android.os.Bundle
import ai.meltabex.android.base.BaseActivity

/**
 * Activity that sets activity_wallet_home as its content and adds no behaviour beyond
 * BaseActivity.
 */
class WalletHomeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_home)
    }
}
