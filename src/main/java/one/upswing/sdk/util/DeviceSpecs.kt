/*
 * Plain holder for twelve device build and identity fields; equality and copy cover all of them.
 */
package one.upswing.sdk.util

internal data class DeviceSpecs(
    val manufacturer: String,
    val product: String,
    val hardware: String,
    val fingerprint: String,
    val brand: String,
    val host: String,
    val radioVersion: String,
    val model: String,
    val board: String,
    val version: Int,
    val versionRelease: String,
    val androidID: String
)
