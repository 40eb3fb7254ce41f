/*
 * Shared do-nothing callback, reached through a lazily created single instance.
 */
package ai.meltabex.android.home

class NoOpCallback : () -> Unit {
    override fun invoke() {

    }

    companion object {
        val instance by lazy { NoOpCallback() }
    }
}
