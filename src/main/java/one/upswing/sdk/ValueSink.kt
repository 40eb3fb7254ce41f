/*
 * Callback that receives a string value tagged with the SdkEvent it belongs to.
 */
package one.upswing.sdk

internal interface ValueSink {
  fun onValue(event: SdkEvent, value: String)
}
