/*
 * Hosts the transfer-in flow; its only setup is inflating activity_transfer_in as the content
 * view.
 */
package ai.meltabex.android.upi.transfer_in

import ai.meltabex.android.R
import ai.meltabex.android.base.BaseActivity
import android.os.Bundle

class TransferInActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_in)
    }
}
