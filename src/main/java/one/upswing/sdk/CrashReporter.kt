/*
 * Contract for reporting root detection, messages and exceptions, then closing the reporter.
 */
package one.upswing.sdk

interface CrashReporter {
  fun reportRootedDevice()
  fun reportMessage(message: String)
  fun reportException(throwable: Throwable)
  fun close()
}
