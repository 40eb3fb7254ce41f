/*
 * Sets up the transfer-out screen, calls reset on the application object, then at once shows the
 * UPI-services-down alert. Closing that alert finishes the activity with its exit transition.
 */
package ai.meltabex.android.upi.transfer_out

import ai.meltabex.android.R
import ai.meltabex.android.MeltabexNeobankApplication
import android.os.Bundle
import androidx.activity.viewModels
import ai.meltabex.android.base.BaseActivity
import ai.meltabex.android.home.HomeViewModel as HomeViewModel2
import ai.meltabex.android.util.ViewUtils
import ai.meltabex.android.upi.UpiViewModel

class TransferOutActivity : BaseActivity() {

    private val _upiViewModel: UpiViewModel by viewModels()
    private val _homeViewModel: HomeViewModel2 by viewModels()

    fun showServiceDownAlert() {

        val errorMessage = getString(R.string.error_upi_services_down)

        ViewUtils.showAlertDialog(this, errorMessage) {
            supportFinishAfterTransition()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_transfer_out)
        (application as MeltabexNeobankApplication).reset()

        // This runs on every onCreate, so the alert shows again whenever the activity is
        // recreated, for example after a configuration change.
        showServiceDownAlert()
    }
}
