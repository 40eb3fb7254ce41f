package ai.meltabex.android.data.local

import ai.meltabex.android.domain.RepoProvider
import ai.meltabex.android.domain.sms.SmsRepository

/**
 * What the Application provides to the screens: the repositories and the session store.
 */
interface ProviderSource {
    val smsRepo: SmsRepository
    var repoProvider: RepoProvider
    val dataStoreSource: SharedPrefSource
    fun reset()
}
