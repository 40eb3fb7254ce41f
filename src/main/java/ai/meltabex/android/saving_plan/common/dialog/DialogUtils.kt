/*
 * Builds and shows a two-button confirmation dialog that also reports dismissal.
 */
package ai.meltabex.android.saving_plan.common.dialog

import android.app.AlertDialog
import android.content.Context

object DialogUtils {
    /** Asks to confirm; [onCancel] also runs when the dialog is dismissed otherwise. */
    fun showConfirmation(title: String, message: String, onConfirm: () -> Unit, onCancel: () -> Unit,
                         confirmText: String, cancelText: String, context: Context?) {
        // With a null context nothing is shown and no callback runs. Back or an outside touch
        // fires the cancel listener, and the negative button calls onCancel directly.
        AlertDialog.Builder(context ?: return).setTitle(title).setMessage(message)
            .setPositiveButton(confirmText) { _, _ -> onConfirm() }
            .setNegativeButton(cancelText) { _, _ -> onCancel() }
            .setOnCancelListener { onCancel() }.show()
    }
}
