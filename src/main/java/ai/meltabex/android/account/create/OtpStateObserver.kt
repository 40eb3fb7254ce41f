/*
 * Adapts a Resource callback: null values are ignored, and a non-null resource is handed to
 * OtpStateUpdater, which gets this observer and so the view model and fragment.
 */
package ai.meltabex.android.account.create

import ai.meltabex.android.data.network.Resource
import com.app.core.ui.account.OtpStateUpdater

class OtpStateObserver(
    val createAccountViewModel: AccountCreateViewModel,
    val fragment: AadhaarValidateFragment
) : (Resource<*>?) -> Unit {

    override fun invoke(resource: Resource<*>?) {
        resource?.handle(OtpStateUpdater(this))
    }
}
