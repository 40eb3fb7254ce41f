/*
 * Carries the email-verified flag that AuthRepository reads from the session store.
 */
package ai.meltabex.android.domain.auth

data class CustomerEmailStatus(val emailVerified: Boolean)
