/*
 * Observes forgot-PIN results, passing each non-null Resource to a ForgotPinResultHandler built
 * around this observer and its fragment; null is ignored.
 */
package ai.meltabex.android.settings

import app.shared.core.callbacks.ForgotPinResultHandler
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.account.security.SecurityViewModel

class PinStatusObserver(
    val viewModel: SecurityViewModel,
    val fragment: EnterPinFragment2,
) : (Resource<*>?) -> Unit {
    override fun invoke(resource: Resource<*>?) {
        resource?.handle(ForgotPinResultHandler(this))
    }
}
