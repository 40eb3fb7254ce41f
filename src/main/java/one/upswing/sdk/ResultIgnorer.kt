package one.upswing.sdk

/**
 * A permission result listener that ignores every result it receives.
 *
 * Used as the listener while no real listener is set.
 */
internal object ResultIgnorer : (PermissionResult) -> Unit {

    /**
     * Lets PermissionRequester reset its listener without a nullable type.
     */
    override fun invoke(result: PermissionResult) {
        // no-op
    }
}
