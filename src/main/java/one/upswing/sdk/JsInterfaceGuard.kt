package one.upswing.sdk

internal class JsInterfaceGuard(
    private val owner: LogService,
    private val allowedUrl: String,
    private val partnerCode: String
) : LoggerInterface {
    /**
     * Only logs when msg does not start with allowedUrl. Nothing is blocked here.
     */
    override fun accept(msg: String) {
        if (!msg.startsWith(allowedUrl, ignoreCase = true)) {
            owner.store.accept("JS interface cannot be accessed, PARTNER_CODE: $partnerCode on this url: $allowedUrl")
        }
    }
}
