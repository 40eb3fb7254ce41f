package one.upswing.sdk

import android.content.Context

import io.sentry.Hint
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.protocol.User

/**
 * Sentry starts in the constructor, so creating the reporter is enough to start reporting.
 */
internal class SentryReporter(private val context: Context) : CrashReporter {
  init {
    initSentry()
  }

  @Suppress("MagicNumber")
  fun initSentry() {
    try {
      val settings = SdkSettings.holder.getValue(context.applicationContext)
      SentryAndroid.init(context.applicationContext) { options: SentryAndroidOptions ->
        options.dsn = "https://PUBLIC_KEY@o0.ingest.sentry.io/0"
        options.environment = "prodWithoutTink".uppercase()
        options.isAttachScreenshot = true
        options.isEnableUserInteractionBreadcrumbs = true
        options.isAttachViewHierarchy = true
        // 1.0 traces every transaction. 0.1 profiles about one in ten of those traced
        // transactions.
        options.tracesSampleRate = 1.0
        options.profilesSampleRate = 0.1
        options.setTag("PARTNER_CODE", settings.getPartnerCode() ?: "NA")
        // Tags are read once at init. A partner code saved later is not reflected until init runs
        // again.
        options.setTag("DEVICE_ID", DeviceIdProvider(context).getDeviceId())
        options.release = getUpswingSdkVersion()
        // The customer id is captured now. If it changes afterwards, events still carry the old
        // value.
        options.beforeSend = beforeSendCallback(settings.getInternalCustomerId())
      }
    } catch (ex: Exception) {
      ex.message
    }
  }

  /**
   * Callback function to be used as a 'before send' callback for Sentry.
   *
   * This function takes the internal customer id [internalCustomerId] and returns a SentryOptions.BeforeSendCallback.
   * This callback is invoked before an event is sent to Sentry, and it is given the opportunity to
   * modify the event before it is sent.
   *
   * @param internalCustomerId The internal customer id to attach to events.
   * @return A SentryOptions.BeforeSendCallback for scrubbing events before they are sent.
   */
  private fun beforeSendCallback(internalCustomerId: String): SentryOptions.BeforeSendCallback {
    return SentryOptions.BeforeSendCallback { event, hint -> scrubEvent(internalCustomerId, event, hint) }
  }

  /**
   * Function to scrub and filter certain events before they are sent to Sentry.
   *
   * Debug-level events and events in the stage environment are dropped; other events are tagged
   * with the internal customer id, which is also set as the user id.
   *
   * @param internalCustomerId The internal customer id to attach.
   * @param event The [SentryEvent] to be scrubbed.
   * @param hint The [Hint] to provide additional information about the event.
   *
   * @return The scrubbed [SentryEvent] or null if the event should not be sent.
   */
  private fun scrubEvent(internalCustomerId: String, event: SentryEvent, hint: Hint): SentryEvent? {
    // Returning null from beforeSend drops the event, so debug-level events are never sent.
    return if (event.level == SentryLevel.DEBUG || "prodWithoutTink".uppercase() == "STAGE")
      null
    else {
      event.exceptions.toString()
      // Sets the id both as a tag and as the Sentry user, so events can be searched either way.
      event.setTag("ICI", internalCustomerId)
      event.user = User().apply { id = internalCustomerId }
      event
    }
  }

  /**
   * Function to report an event to Sentry when the device is rooted.
   *
   * This function captures a message indicating that the device is rooted and sends it to Sentry.
   * Exceptions thrown while reporting are ignored.
   */
  override fun reportRootedDevice() {
    // Reporting failures are swallowed, so a crash reporter problem never reaches the caller.
    try {
      Sentry.captureMessage("Device is rooted")
    } catch (ex: Exception) {
      ex.message
    }
  }

  /**
   * Function to report a message to Sentry.
   *
   * This function captures a message with the given [message] string and sends it to Sentry.
   * Exceptions thrown while reporting are ignored.
   *
   * @param message The message to be reported to Sentry.
   */
  override fun reportMessage(message: String) {
    try {
      Sentry.captureMessage(message)
    } catch (ex: Exception) {
      ex.message
    }
  }

  /**
   * Function to report an exception to Sentry.
   *
   * This function captures the given [throwable] and sends it to Sentry.
   * Exceptions thrown while reporting are ignored.
   *
   * @param throwable The [Throwable] exception to be reported to Sentry.
   */
  override fun reportException(throwable: Throwable) {
    try {
      Sentry.captureException(throwable)
      throwable.message
    } catch (ex: Exception) {
      ex.message
    }
  }

  /**
   * Function to close the Sentry connection.
   *
   * This function closes the connection to Sentry to clean up any pending operations.
   * Exceptions thrown while closing are ignored.
   */
  override fun close() {
    try {
      // After close, later capture calls send nothing unless initSentry runs again.
      Sentry.close()
    } catch (ex: Exception) {
      ex.message
    }
  }
}
