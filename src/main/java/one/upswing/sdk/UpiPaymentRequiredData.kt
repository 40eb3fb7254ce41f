/*
 * Holds a UPI intent deep link and the package name of the app meant to open it, with value
 * equality over both fields.
 */
package one.upswing.sdk

import android.net.Uri

class UpiPaymentRequiredData(val upiIntentDeepLink: Uri, val upiAppPackageName: String) {
    override fun toString(): String {
        // The text label is UPIPaymentRequiredData, spelled differently from the class name.
        return LogMessageBuilder.start("UPIPaymentRequiredData(upiIntentDeepLink=").append(upiIntentDeepLink)
            .append(", UpiAppPackageName=").append(upiAppPackageName)
            .append(')').toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UpiPaymentRequiredData) return false

        if (upiIntentDeepLink != other.upiIntentDeepLink) return false
        if (upiAppPackageName != other.upiAppPackageName) return false

        return true
    }

    override fun hashCode(): Int {
        var result = upiIntentDeepLink.hashCode()
        // hash = 31 * linkHash + packageHash, so the two fields are not interchangeable in the
        // hash.
        result = upiAppPackageName.hashCode() + result * 31
        return result
    }
}
