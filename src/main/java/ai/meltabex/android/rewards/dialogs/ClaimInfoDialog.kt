package ai.meltabex.android.rewards.dialogs

import ai.meltabex.android.R
import android.app.AlertDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/** Tells, after the first claim, when a claimed reward reaches the bank account. */
class ClaimInfoDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?) =
        AlertDialog.Builder(requireContext()).setMessage(R.string.claim_info).setPositiveButton(android.R.string.ok, null).create()
}
