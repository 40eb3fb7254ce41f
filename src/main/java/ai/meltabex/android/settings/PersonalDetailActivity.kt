package ai.meltabex.android.settings

import android.os.Bundle
import androidx.activity.viewModels
import ai.meltabex.android.R
import app.core.main.viewmodel.HomeViewModel2
import app.core.main.base.BaseActivity

/**
 * Only inflates its layout; this class sets no toolbar or handlers.
 */
class PersonalDetailActivity: BaseActivity() {

    private val _homeViewModel: HomeViewModel2 by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_detail)
    }
}
