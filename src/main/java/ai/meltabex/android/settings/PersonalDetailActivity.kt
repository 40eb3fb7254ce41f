/*
 * Inflates the personal-details layout on creation and adds no behaviour beyond what BaseActivity
 * provides.
 */
package ai.meltabex.android.settings

import android.os.Bundle
import androidx.activity.viewModels
import ai.meltabex.android.R
import ai.meltabex.android.home.HomeViewModel as HomeViewModel2
import ai.meltabex.android.base.BaseActivity

class PersonalDetailActivity: BaseActivity() {

    private val _homeViewModel: HomeViewModel2 by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_detail)
    }
}
