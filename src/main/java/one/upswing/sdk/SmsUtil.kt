/*
 * Lists the device's active SIM subscriptions, picks a sending SIM and sends text messages from a
 * given slot, reporting each step to the page as an SDK event. The first send registers two
 * broadcast receivers; each send then gives sendTextMessage pending intents for app-local sent and
 * delivered broadcasts, and the receivers publish success or failure with the result code.
 * getSimCardList returns nothing without the phone-state permission, so selectSimCard and sendSms
 * then report SIM_NOT_AVAILABLE.
 */
package one.upswing.sdk

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import androidx.core.content.ContextCompat
import one.upswing.sdk.util.SimCardDetail
import one.upswing.sdk.util.SimDefaultType

/**
 * The device's SIM cards and SMS sending for the page. Sent and delivered results come back
 * through [smsReceiver] and [consentReceiver] and are published to the page.
 */
internal class SmsUtil(val activity: Activity, val analyticsLogger: EventPublisherProvider) {
    val context: Context get() = activity
    /**
     * Set only in sendSms, after both receivers are registered, so they are never registered
     * twice.
     */
    var isReceiverRegistered = false
    /**
     * A getter, so the system service is fetched on every access.
     */
    private val subscriptionManager get() = activity.getSystemService(SubscriptionManager::class.java)

    /**
     * Handles the sent broadcast, publishing SEND_SMS_SUCCESS or SEND_SMS_FAILED.
     */
    val smsReceiver = resultReceiver(SdkEvent.SEND_SMS_SUCCESS, SdkEvent.SEND_SMS_FAILED)
    /**
     * Handles the delivered broadcast, publishing DELIVERED_SMS_SUCCESS or DELIVERED_SMS_FAILED.
     */
    val consentReceiver = resultReceiver(SdkEvent.DELIVERED_SMS_SUCCESS, SdkEvent.DELIVERED_SMS_FAILED)

    private fun resultReceiver(ok: SdkEvent, failed: SdkEvent) = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // resultCode is the code set on the broadcast; anything but RESULT_OK counts as a
            // failure, and the code is sent either way, e.g. {"resultCode":-1} on success.
            val success = resultCode == Activity.RESULT_OK
            analyticsLogger.publish(if (success) ok else failed, analyticsLogger.gson.toJson(mapOf("resultCode" to resultCode)))
        }
    }

    fun getSimCardList(): List<SimCardDetail> {
        // No phone-state permission gives an empty list instead of a failing query.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return emptyList()
        }
        val sms = SubscriptionManager.getDefaultSmsSubscriptionId()
        val data = SubscriptionManager.getDefaultDataSubscriptionId()
        val voice = SubscriptionManager.getDefaultVoiceSubscriptionId()
        // A subscription that is default for several roles takes the first match in the order SMS,
        // data, voice; index is the position in the active list, not the slot.
        return subscriptionManager.activeSubscriptionInfoList.orEmpty().mapIndexed { index, info ->
            val type = when (info.subscriptionId) {
                sms -> SimDefaultType.SMS
                data -> SimDefaultType.DATA
                voice -> SimDefaultType.VOICE
                else -> SimDefaultType.NONE
            }
            // A null carrier, display name or country becomes an empty string.
            SimCardDetail(index, info.simSlotIndex, info.subscriptionId, info.carrierName?.toString().orEmpty(),
                type, info.displayName?.toString().orEmpty(), info.countryIso.orEmpty())
        }
    }

    /** Chooses the SIM to send from: the default SMS SIM, else the first one. */
    fun selectSimCard() {
        val sims = getSimCardList()
        val chosen = sims.firstOrNull { it.simDefaultType == SimDefaultType.SMS } ?: sims.firstOrNull()
        // An empty list, including the no-permission case, lands here.
        if (chosen == null) {
            analyticsLogger.publish(SdkEvent.SIM_NOT_AVAILABLE, "{}")
        } else {
            // The whole chosen record goes to the page as JSON.
            analyticsLogger.publish(SdkEvent.SIM_SUBSCRIPTION_ID_CHOSEN, analyticsLogger.gson.toJson(chosen))
        }
    }

    fun sendSms(simSlotIndex: Int, recipientMobileNumber: String, message: String) {
        // The SIM list is read again on each send; no SIM matching the given slot publishes
        // SIM_NOT_AVAILABLE and sends nothing.
        val sim = getSimCardList().firstOrNull { it.simSlotNumber == simSlotIndex }
        if (sim == null) {
            analyticsLogger.publish(SdkEvent.SIM_NOT_AVAILABLE, "{}")
            return
        }
        // Registered before the pending intents are created, so the first send's results are
        // caught.
        if (!isReceiverRegistered) {
            register(smsReceiver, SMS_SENT)
            register(consentReceiver, SMS_DELIVERED)
            isReceiverRegistered = true
        }
        // The pending intents are immutable; request codes 0 and 1 keep them distinct, and
        // setPackage limits each broadcast to this app.
        val flags = PendingIntent.FLAG_IMMUTABLE
        val sent = PendingIntent.getBroadcast(activity, 0, Intent(SMS_SENT).setPackage(activity.packageName), flags)
        val delivered = PendingIntent.getBroadcast(activity, 1, Intent(SMS_DELIVERED).setPackage(activity.packageName), flags)
        // From API 31 the per-subscription manager comes from the system service; older versions
        // use the static factory.
        val smsManager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            activity.getSystemService(SmsManager::class.java).createForSubscriptionId(sim.simSubscriptionId)
        } else {
            @Suppress("DEPRECATION")
            SmsManager.getSmsManagerForSubscriptionId(sim.simSubscriptionId)
        }
        // A null service-centre address means the default one is used.
        smsManager.sendTextMessage(recipientMobileNumber, null, message, sent, delivered)
    }

    private fun register(receiver: BroadcastReceiver, action: String) {
        // From API 33 a dynamic receiver must declare whether it is exported; these are not, so
        // only this app can send them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, IntentFilter(action), Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity.registerReceiver(receiver, IntentFilter(action))
        }
    }

    companion object {
        /**
         * Actions shared by the receivers' filters and the pending intents; they must match for
         * results to arrive.
         */
        private const val SMS_SENT = "one.upswing.sdk.SMS_SENT"
        private const val SMS_DELIVERED = "one.upswing.sdk.SMS_DELIVERED"
    }
}
