/*
 * Hand-built navigation arguments and a result handler for the documents collection screen. A
 * success pops that screen off its nav controller, and an error shows the message as a toast.
 */
package ai.meltabex.android.saving_plan

import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.util.showToast
import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * A bundle without a finishOnBack key yields false, because Bundle.getBoolean defaults to false.
 */
class CollectDocsFragmentArgs(val finishOnBack: Boolean) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(b: Bundle) = CollectDocsFragmentArgs(b.getBoolean("finishOnBack"))
    }
}

/** The documents step recorded: back to the steps. */
class ResourceHandler(private val fragment: CollectDocsFragment) : Resource.Handler<Any?> {
    /**
     * The reply data is not read; any success navigates up.
     */
    override fun onSuccess(data: Any?) { fragment.navController.navigateUp() }
    override fun onError(message: String) = fragment.showToast(message)
}
