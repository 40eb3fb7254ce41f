/*
 * Passes each non-null loading Resource to PersonalDetailsLoadingUpdater, which gets this observer
 * and so the binding and fragment; null is ignored.
 */
package ai.meltabex.android.account.create

import ai.meltabex.android.data.network.Resource
import com.app.core.ui.account.AadhaarFormBinding
import com.app.core.ui.account.PersonalDetailsLoadingUpdater

class PersonalDetailsLoadingObserver(
    val binding: AadhaarFormBinding,
    val fragment: AadhaarPersonalDetailsFragment
) : (Resource<*>?) -> Unit {
    override fun invoke(resource: Resource<*>?) {
        resource?.handle(PersonalDetailsLoadingUpdater(this))
    }
}
