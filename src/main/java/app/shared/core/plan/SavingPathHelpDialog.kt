/*
 * Shows a one-button alert with the saving-path help text; the OK button has no listener, so it
 * only closes the dialog.
 */
package app.shared.core.plan

import ai.meltabex.android.R
import android.app.AlertDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** Explains the two saving paths. */
class SavingPathHelpDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?) =
        AlertDialog.Builder(requireContext()).setMessage(R.string.saving_path_help).setPositiveButton(android.R.string.ok, null).create()

    companion object {
        // The fixed tag lets the fragment manager find the dialog again by name.
        fun show(fm: FragmentManager) = SavingPathHelpDialog().show(fm, "saving_path_help")
    }
}
