/*
 * When invoked, finishes the activity that hosts the fragment; requireActivity throws if the
 * fragment is detached.
 */
package one.upswing.sdk

internal class FinishHostAction(private val fragment: UpswingWebViewFragment) : () -> Unit {
    override fun invoke() {
        fragment.requireActivity().finish()
    }
}
