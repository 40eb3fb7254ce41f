package one.upswing.sdk

import android.util.Base64
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters
import java.security.SecureRandom

/** The partner app's part of customer initiation: it answers through [callback]. */
interface IUpswingInitiateCustomer {
    fun initiateCustomer(callback: (CustomerInitiationResponse) -> Unit)
}

/** What the partner answers to a customer initiation. */
sealed class CustomerInitiationResponse

object FailureCustomerInitiationResponse : CustomerInitiationResponse()

/** Process-wide SDK state handed from [UpswingSdk] to the web screen. */
object SdkState {
    @Volatile
    var initiateCustomer: IUpswingInitiateCustomer? = null
}

/**
 * Gives the partner's answer to the page. On success the customer id is stored, a new Ed25519 key
 * pair is made for the guest session (kept by [JsBridge.validateGuestSessionToken] when the page
 * confirms the token) and the public key goes to the page; a failure is reported to the page.
 */
internal class InitiateCustomerCallback(private val fragment: UpswingWebViewFragment) :
        (CustomerInitiationResponse) -> Unit {
    override fun invoke(response: CustomerInitiationResponse) {
        val publisher = fragment.publishEventHandler
        when (response) {
            is SuccessCustomerInitiationResponse -> {
                val privateKey = Ed25519PrivateKeyParameters(SecureRandom())
                fragment.privateKey = privateKey
                fragment.publicKey = privateKey.generatePublicKey()
                fragment.guestSessionToken = response.guestSessionToken
                fragment.sharedPreferenceStore.setSecureValue("internalCustomerId", response.internalCustomerId)
                val payload = mapOf(
                    "publicKey" to Base64.encodeToString(fragment.publicKey!!.encoded, Base64.NO_WRAP),
                    "internalCustomerId" to response.internalCustomerId,
                    "guestSessionToken" to response.guestSessionToken
                )
                publisher.publish(SdkEvent.PUBLIC_KEY_CREATED, publisher.gson.toJson(payload))
            }
            is FailureCustomerInitiationResponse -> publisher.publish(SdkEvent.PCI_FETCH_FAILED, "{}")
        }
    }
}
