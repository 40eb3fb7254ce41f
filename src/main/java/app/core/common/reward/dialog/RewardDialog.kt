package app.core.common.reward.dialog

import ai.meltabex.android.R
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/** Tells the user of a reward of ₹[amount] they have earned. */
class RewardDialog(private val amount: Int) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setTitle(R.string.wellness_reward_title)
            .setMessage(getString(R.string.wellness_reward_message, amount)).setPositiveButton(android.R.string.ok, null).create()
}
