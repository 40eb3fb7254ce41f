/*
 * A string callback that closes its UpswingActivity through finish and ignores the string.
 */
package one.upswing.sdk

import one.upswing.sdk.ui.UpswingActivity

class CancelHandlerRef(private val receiver: UpswingActivity) : (String) -> Unit {
    override fun invoke(args: String) {
        receiver.finish()
    }
}
