/*
 * Hosts the UPI ID creation screen. It sets up the toolbar with an up arrow and calls reset() on
 * the application object. It then shows the services-down alert at once, and the lambda given to
 * that dialog finishes the activity.
 */
package ai.meltabex.android.upi.create

import ai.meltabex.android.R
import ai.meltabex.android.ViewIds
import ai.meltabex.android.MeltabexNeobankApplication
import ai.meltabex.android.base.BaseActivity
import ai.meltabex.android.upi.UpiViewModel
import ai.meltabex.android.util.ViewUtils
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels

class CreateUpiIdActivity : BaseActivity() {

    private val upiViewModel: UpiViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_upi_id)
        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (application as MeltabexNeobankApplication).reset()

        ViewUtils.showAlertDialog(
            this,
            getString(R.string.error_upi_services_down),
        ) { supportFinishAfterTransition() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        if (item.itemId == android.R.id.home) {
            // The toolbar up arrow is sent through normal back handling, not through separate up
            // navigation.
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
}
