/*
 * Builds every repository eagerly, once per provider, all over the same ServiceProvider and so the
 * same session store.
 */
package ai.meltabex.android.domain

import ai.meltabex.android.data.ServiceProvider
import ai.meltabex.android.domain.account.AccountRepository
import ai.meltabex.android.domain.auth.AuthRepository
import ai.meltabex.android.domain.bankaccount.BankValidationRepository
import ai.meltabex.android.domain.home.HomeRepository
import ai.meltabex.android.domain.rewards.RewardsRepository
import ai.meltabex.android.domain.sms.SmsRepository
import ai.meltabex.android.domain.upi.UpiRepository
import ai.meltabex.android.domain.wellness.WellnessRepository

/**
 * The repositories, each over the one ServiceProvider.
 */
class RepoProvider(val serviceProvider: ServiceProvider) {
    /**
     * No repository takes another, so the order of these fields does not matter.
     */
    val authRepo = AuthRepository(serviceProvider)
    /**
     * SmsRepository keeps pending messages in memory, so code that keeps messages and code that
     * uploads them must share this one instance for the upload to see them.
     */
    val smsRepo = SmsRepository(serviceProvider)
    val bankValidationRepo = BankValidationRepository(serviceProvider)
    val accountRepo = AccountRepository(serviceProvider)
    val upiRepo = UpiRepository(serviceProvider)
    val homeRepo = HomeRepository(serviceProvider)
    val rewardsRepo = RewardsRepository(serviceProvider)
    val wellnessRepo = WellnessRepository(serviceProvider)
}
