/*
 * Passes each non-null personal-details Resource to PersonalDetailsStateUpdater, which gets this
 * observer and so the view model, binding and fragment; null is ignored.
 */
package ai.meltabex.android.account.create

import ai.meltabex.android.data.network.Resource
import com.app.core.ui.account.AadhaarFormBinding
import com.app.core.ui.account.PersonalDetailsStateUpdater

class PersonalDetailsStateObserver(
    val vm: AccountCreateViewModel,
    val binding: AadhaarFormBinding,
    val fragment: AadhaarPersonalDetailsFragment
) : (Resource<*>?) -> Unit {
    override fun invoke(data: Resource<*>?) {
        data?.handle(PersonalDetailsStateUpdater(this))
    }
}
