/*
 * Checks each message, a URL, against the allowed URL prefix, ignoring case, and reports any
 * mismatch together with the partner code; matching messages cause nothing.
 */
package one.upswing.sdk

internal class JsInterfaceGuard(
    private val owner: StorageProvider,
    private val allowedUrl: String,
    private val partnerCode: String
) : MessageSink {
    override fun accept(msg: String) {
        if (!msg.startsWith(allowedUrl, ignoreCase = true)) {
            owner.store.reportMessage("JS interface cannot be accessed, PARTNER_CODE: $partnerCode on this url: $msg")
        }
    }
}
