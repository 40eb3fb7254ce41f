/*
 * Handles SMS Retriever broadcasts and ignores any other action. For a success status, it forwards
 * the consent intent when one is present; otherwise it forwards the message text under the "SMS"
 * key. A timeout adds a "TIMEOUT" extra. Any other status, including a missing one, produces a
 * broadcast with no extras. The local broadcast is sent in every case for the retriever action.
 */
package ai.meltabex.android.onboarding

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/**
 * Relays SMS Retriever results inside the app as a local broadcast with action
 * "ai.meltabex.android.data.sms_received".
 */
class RetrieveSMSReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
            val sendingIntent = Intent("ai.meltabex.android.data.sms_received")
            val extras = intent.extras
            // status is null when the intent has no extras, which sends the flow to the else
            // branch.
            val status = extras?.getParcelable<Status>(SmsRetriever.EXTRA_STATUS)
            when (status?.statusCode) {
                CommonStatusCodes.SUCCESS -> {
                    // The consent intent takes precedence, so the message text is not forwarded
                    // when both are present.
                    if (intent.extras?.containsKey(SmsRetriever.EXTRA_CONSENT_INTENT) == true) {
                        sendingIntent.putExtra(
                                SmsRetriever.EXTRA_CONSENT_INTENT,
                                intent.extras?.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
                        )
                    } else {
                        sendingIntent.putExtra(
                                "SMS",
                                intent.extras?.getString(SmsRetriever.EXTRA_SMS_MESSAGE)
                        )
                    }
                }
                CommonStatusCodes.TIMEOUT -> {
                    sendingIntent.putExtra("TIMEOUT", "Yes")
                }
                else -> {
                    "Status Code: ${status?.statusCode}"
                }
            }
            // Sent after every branch, so receivers must check which extra, if any, is present.
            LocalBroadcastManager.getInstance(context).sendBroadcast(sendingIntent)
        }
    }

}
