/*
 * Click listener that dismisses the AlertDialog it was given on any click.
 */
package ai.meltabex.android.home

import android.app.AlertDialog
import android.view.View

class DismissClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
