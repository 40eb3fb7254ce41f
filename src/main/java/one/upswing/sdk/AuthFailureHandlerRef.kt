/*
 * A callback bound to an UpswingActivity whose invoke ignores the string it gets.
 */
package one.upswing.sdk

import one.upswing.sdk.ui.UpswingActivity

class AuthFailureHandlerRef(private val receiver: UpswingActivity) : Function1<String, Unit> {
	override fun invoke(args: String) {
	}
}
