package ai.meltabex.android.domain

import ai.meltabex.android.data.ServiceProvider
import ai.meltabex.android.domain.auth.AuthRepository
import ai.meltabex.android.domain.home.HomeRepository
import ai.meltabex.android.domain.sms.SmsRepository

/**
 * The repositories, each over the one ServiceProvider.
 */
class RepoProvider(val serviceProvider: ServiceProvider) {
    val authRepo = AuthRepository(serviceProvider)
    val smsRepo = SmsRepository(serviceProvider)
    val homeRepo = HomeRepository(serviceProvider)
}
