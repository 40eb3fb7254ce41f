/*
 * Observes OTP verification results, passing each non-null Resource to an OtpResultHandler built
 * around this observer; null results are ignored.
 */
package ai.meltabex.android.settings

import app.shared.core.callbacks.OtpResultHandler
import ai.meltabex.android.data.network.Resource
import ai.meltabex.android.account.security.SecurityViewModel

class OtpResultObserver(
    val viewModel: SecurityViewModel,
    val fragment: ForgotPinOTPFragment2,
) : (Resource<*>?) -> Unit {
    override fun invoke(resource: Resource<*>?) {
        resource?.handle(OtpResultHandler(this))
    }
}
