package ai.meltabex.android.data.local

import ai.meltabex.android.CryptoHelper
import android.content.Context

/**
 * The signed-in user's session values, kept in the app's private preferences.
 */
class SharedPrefSource(val context: Context, private val cryptoHelper: CryptoHelper) {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun getBoolean(key: String): Boolean = preferences.getBoolean(key, false)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    companion object {
        const val PREFERENCES = "meltabex_session"
        const val KEY_EMAIL_VERIFIED = "email_verified"
    }
}
