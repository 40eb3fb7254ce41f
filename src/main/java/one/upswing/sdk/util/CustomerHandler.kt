package one.upswing.sdk.util

/** The partner app's listener for card data the page submits encrypted. */
object CustomerHandler {
    fun interface PciListener {
        fun onPciSubmitted(encryptedString: String)
    }

    @Volatile
    var pciListener: PciListener? = null
}
