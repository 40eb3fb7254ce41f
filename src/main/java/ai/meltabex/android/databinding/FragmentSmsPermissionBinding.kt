package ai.meltabex.android.databinding

import android.view.View

/** The data binding of fragment_sms_permission: the screen looks its views up itself. */
class FragmentSmsPermissionBinding(val root: View) {
    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentSmsPermissionBinding(view)
    }
}
