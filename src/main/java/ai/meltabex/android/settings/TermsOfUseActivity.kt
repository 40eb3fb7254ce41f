/*
 * Shows TermsOfUseFragment as the whole content of a settings activity.
 */
package ai.meltabex.android.settings

import ai.meltabex.android.addons.TermsOfUseFragment
import ai.meltabex.android.base.BaseActivity
import android.os.Bundle

/** Settings' "Terms of use": shows [TermsOfUseFragment]'s page. */
class TermsOfUseActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, TermsOfUseFragment()).commit()
        }
    }
}
