package ai.meltabex.android.upi.transfer_out

import ai.meltabex.android.R
import ai.meltabex.android.MeltabexNeobankApplication
import android.os.Bundle
import androidx.activity.viewModels
import app.shared.core.base.BaseActivity
import app.shared.core.home.HomeViewModel2
import app.shared.core.ui.ViewUtils
import app.shared.core.upi.TransferAmountViewModel

class TransferOutActivity : BaseActivity() {

    private val _upiViewModel: TransferAmountViewModel by viewModels()
    private val _homeViewModel: HomeViewModel2 by viewModels()

    fun showServiceDownAlert() {

        val errorMessage = getString(R.string.error_upi_services_down)

        // Dismissing the alert finishes the activity, running any shared-element exit transition.
        ViewUtils.showAlertDialog(this, errorMessage) {
            supportFinishAfterTransition()
        }
    }

    /**
     * Resets application-wide state, then shows the service-down alert at once, so this screen
     * only ever informs the user and closes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_transfer_out)
        (application as MeltabexNeobankApplication).reset()

        showServiceDownAlert()
    }
}
