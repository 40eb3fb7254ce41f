package ai.meltabex.android.domain.sms

import ai.meltabex.android.data.ServiceProvider
import ai.meltabex.android.data.model.Sms
import ai.meltabex.android.data.model.SmsUpload
import ai.meltabex.android.data.smsstatistics.SmsReadStatisticsResponse

/**
 * The device's bank SMS and what the server makes of them: SmsReader keeps what it reads here
 * until it is uploaded.
 */
class SmsRepository(private val serviceProvider: ServiceProvider) {

    private val pending = mutableListOf<Sms>()

    @Synchronized
    fun keep(messages: List<Sms>) {
        pending.removeAll { old -> messages.any { it.id == old.id } }
        pending.addAll(messages)
    }

    @Synchronized
    fun hasPending() = pending.isNotEmpty()

    @Synchronized
    fun clear() = pending.clear()

    /** Sends the kept SMS; they are dropped once the server has them. */
    fun upload(): SmsReadStatisticsResponse {
        val messages = synchronized(this) { pending.toList() }
        val status = serviceProvider.call<SmsReadStatisticsResponse>("POST", "sms", SmsUpload(messages), SmsReadStatisticsResponse::class.java)
        synchronized(this) { pending.removeAll(messages) }
        return status
    }

    fun status(): SmsReadStatisticsResponse =
        serviceProvider.call("GET", "sms/status", null, SmsReadStatisticsResponse::class.java)
}
