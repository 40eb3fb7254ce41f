/*
 * Describes one SIM: index, slot, subscription ID, carrier, default type, display name and country
 * code.
 */
package one.upswing.sdk.util

internal data class SimCardDetail(
    val simIndex: Int,
    val simSlotNumber: Int,
    val simSubscriptionId: Int,
    val simCarrierName: String,
    val simDefaultType: SimDefaultType,
    val simDisplayName: String,
    val countryIso: String,
)
