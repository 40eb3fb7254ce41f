package ai.meltabex.android.domain

import ai.meltabex.android.data.ServiceProvider
import ai.meltabex.android.domain.account.AccountRepository
import ai.meltabex.android.domain.auth.AuthRepository
import ai.meltabex.android.domain.bankaccount.BankValidationRepository
import ai.meltabex.android.domain.sms.SmsRepository
import ai.meltabex.android.domain.wellness.WellnessRepository

/**
 * The repositories, each over the one ServiceProvider.
 */
class RepoProvider(val serviceProvider: ServiceProvider) {
    val authRepo = AuthRepository(serviceProvider)
    val smsRepo = SmsRepository(serviceProvider)
    val bankValidationRepo = BankValidationRepository(serviceProvider)
    val accountRepo = AccountRepository(serviceProvider)
    val wellnessRepo = WellnessRepository(serviceProvider)
}
