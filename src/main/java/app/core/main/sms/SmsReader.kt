package app.core.main.sms

import ai.meltabex.android.data.local.ProviderSource
import ai.meltabex.android.data.model.Sms
import android.content.Context
import android.provider.Telephony

/**
 * Reads the device's SMS inbox and keeps the messages in the app's SmsRepository until they are
 * uploaded.
 */
object SmsReader {

    /** The bank SMS: those that tell of money moving. */
    const val BANK_SMS = "(${Telephony.Sms.BODY} LIKE '%debited%' OR ${Telephony.Sms.BODY} LIKE '%credited%' OR " +
        "${Telephony.Sms.BODY} LIKE '%spent%' OR ${Telephony.Sms.BODY} LIKE '%Avl Bal%')"

    /** Reads the inbox SMS that match [query] (a selection on the SMS columns). */
    fun read(context: Context, query: String, args: Array<String>? = null): List<Sms> {
        val messages = mutableListOf<Sms>()
        context.contentResolver.query(
            Telephony.Sms.Inbox.CONTENT_URI,
            arrayOf(Telephony.Sms._ID, Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE),
            query, args, "${Telephony.Sms._ID} ASC"
        )?.use { c ->
            while (c.moveToNext()) messages += Sms(c.getLong(0), c.getString(1).orEmpty(), c.getString(2).orEmpty(), c.getLong(3))
        }
        (context.applicationContext as ProviderSource).smsRepo.keep(messages)
        return messages
    }

    /** Reads the bank SMS that came after the one the server last tracked ([trackingId]). */
    fun track(context: Context, trackingId: String) = read(context, "$BANK_SMS AND ${Telephony.Sms._ID} > ?", arrayOf(trackingId))
}
