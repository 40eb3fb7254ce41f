package ai.meltabex.android.domain.auth

import ai.meltabex.android.data.ServiceProvider
import ai.meltabex.android.data.local.SharedPrefSource

/**
 * The customer's sign-in state.
 */
class AuthRepository(private val serviceProvider: ServiceProvider) {

    /** Read from the session store, so it answers at once on the main thread. */
    fun getCustomerEmailStatus() =
        CustomerEmailStatus(serviceProvider.dataSources.source.getBoolean(SharedPrefSource.KEY_EMAIL_VERIFIED))
}
