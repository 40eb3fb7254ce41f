/*
 * Mutable process-wide set of allowed web app origins, seeded with one entry.
 */
package one.upswing.sdk

internal object WebAppHosts {
  val allowedHosts: MutableSet<String> = mutableSetOf("https://webapp.partner-sdk.example")
}
