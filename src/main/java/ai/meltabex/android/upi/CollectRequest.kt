package ai.meltabex.android.upi

/** A UPI collect request: the payer is asked to approve a transfer in. */
class CollectRequest {
    data class Payer(val upiId: String)
}
