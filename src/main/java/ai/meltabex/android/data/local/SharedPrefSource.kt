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

    fun getString(key: String): String = preferences.getString(key, null).orEmpty()

    fun putString(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    fun setSmsEnabled(enabled: Boolean) = putBoolean(KEY_SMS_ENABLED, enabled)

    /** Signs out: drops every session value. */
    fun clear() = preferences.edit().clear().apply()

    companion object {
        const val PREFERENCES = "meltabex_session"
        const val KEY_EMAIL_VERIFIED = "email_verified"
        const val KEY_TOKEN = "token"
        const val KEY_USER_ID = "user_id"
        const val KEY_PHONE_NUMBER = "phone_number"
        const val KEY_ADVERTISING_ID = "advertising_id"
        const val KEY_DEVICE_ID = "device_id"
        const val KEY_SMS_ENABLED = "sms_enabled"
        const val KEY_BIOMETRIC_ENABLED = "biometric_enabled"
    }
}
