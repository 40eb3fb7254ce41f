/*
 * Bundles the no-SMS-permission screen's root with its two buttons, each found once by id when
 * bind is called.
 */
package core.app.common.databinding

import ai.meltabex.android.R
import android.view.View

/** The binding of fragment_no_sms_permission. */
class FragmentNoSmsPermissionBinding(val root: View, val btnDoItLater: View, val btnEnable: View) {
    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentNoSmsPermissionBinding(view, view.findViewById(R.id.btnDoItLater), view.findViewById(R.id.btnEnable))
    }
}
