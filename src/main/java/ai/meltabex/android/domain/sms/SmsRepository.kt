package ai.meltabex.android.domain.sms

import ai.meltabex.android.data.ServiceProvider

/**
 * The device's bank SMS and what the server makes of them.
 */
class SmsRepository(private val serviceProvider: ServiceProvider)
