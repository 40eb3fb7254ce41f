/*
 * Only inflates the PIN-setting layout on creation; everything else is inherited from
 * BaseActivity.
 */
package ai.meltabex.android.settings

import android.os.Bundle
import ai.meltabex.android.R
import ai.meltabex.android.base.BaseActivity

class SecurityPinSettingActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_security_pin_setting)
    }
}
