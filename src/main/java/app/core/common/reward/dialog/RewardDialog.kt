/*
 * Shows a one-button alert announcing an earned reward, with the amount formatted into the message
 * string.
 */
package app.core.common.reward.dialog

import ai.meltabex.android.R
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

/** Tells the user of a reward of ₹[amount] they have earned. */
class RewardDialog() : DialogFragment() {
    /**
     * The amount lives in the arguments, because the system recreates fragments through the empty
     * constructor and restores only their arguments.
     */
    constructor(amount: Int) : this() { arguments = bundleOf("amount" to amount) }

    /**
     * requireArguments throws if only the empty constructor was used.
     */
    private val amount get() = requireArguments().getInt("amount")

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setTitle(R.string.wellness_reward_title)
            .setMessage(getString(R.string.wellness_reward_message, amount)).setPositiveButton(android.R.string.ok, null).create()
}
