/*
 * A CustomerInitiationResponse carrying a customer id and a guest session token, with value-based
 * equality.
 */
package one.upswing.sdk

data class SuccessCustomerInitiationResponse(
    val internalCustomerId: String,
    val guestSessionToken: String
) : CustomerInitiationResponse()
