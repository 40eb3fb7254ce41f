package app.shared.core.savingplan

import android.os.Bundle
import androidx.navigation.NavArgs

/** Safe Args of PendingPlanFragment: an unspecified plan's tracker closes the activity on back. */
class PendingPlanFragmentArgs(val unspecifiedPlan: Boolean = false) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = PendingPlanFragmentArgs(bundle.getBoolean("unspecifiedPlan", false))
    }
}
