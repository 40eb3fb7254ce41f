/*
 * Reads the edit screen's amount argument and names its disable-auto-save action.
 */
package ai.meltabex.android.saving_plan.create.auto_save_details

import ai.meltabex.android.R
import ai.meltabex.android.saving_plan.Directions
import android.os.Bundle
import androidx.navigation.NavArgs

// Safe Args of EditAutoSaveDetailsFragment.

class EditAutoSaveDetailsFragmentArgs(val amount: String?) : NavArgs {
    /**
     * A missing amount reads as null.
     */
    companion object {
        @JvmStatic
        fun fromBundle(b: Bundle) = EditAutoSaveDetailsFragmentArgs(b.getString("amount"))
    }
}

object EditAutoSaveDetailsFragmentDirections {
    fun actionDisableAutoSave() = Directions(R.id.action_disable_auto_save)
}
