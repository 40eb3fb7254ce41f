/*
 * Hosts the rewards screens and passes them the requested tab index. start puts the index into the
 * launch intent, and onCreate copies it into the activity-scoped RewardsViewModel before inflating
 * the layout, so fragments that fetch that view model from the activity can read it. When restored
 * from saved state, the activity instead relaunches the home screen in a cleared task and
 * finishes.
 */
package ai.meltabex.android.rewards

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import ai.meltabex.android.R
import ai.meltabex.android.base.BaseActivity
import ai.meltabex.android.home.HomeActivity
import ai.meltabex.android.rewards.viewmodels.RewardsViewModel

class RewardsActivity : BaseActivity() {

    companion object {
        fun start(
            activity: Activity,
            selectedIndex: Int = 0
        ) {
            Intent(
                activity,
                RewardsActivity::class.java
            ).apply {
                putExtra("selectedIndex", selectedIndex)
            }.run(activity::startActivity)
        }
    }

    private val _rewardsViewModel by viewModels<RewardsViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launch intent must carry extras, as start provides; a missing key reads as 0.
        _rewardsViewModel.selectedIndex = intent.extras!!.getInt("selectedIndex")
        setContentView(R.layout.activity_reward)
        if (savedInstanceState != null) {
            // Recreated from saved state: restart from the home screen
            Intent(this, HomeActivity::class.java)
                .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK }
                .also { startActivity(it) }
                .run { finish() }
        }
    }
}
