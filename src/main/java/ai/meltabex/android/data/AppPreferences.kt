package ai.meltabex.android.data

import android.content.SharedPreferences

/**
 * The app-wide preferences ("new_shared_pref"), set by the Application before anything reads
 * them.
 */
object AppPreferences {
    lateinit var preferences: SharedPreferences

    // Rewards and referral: first visits.
    fun isFirstVisit() = preferences.getBoolean("rewards_first_visit", true)

    fun setFirstVisit(first: Boolean) = preferences.edit().putBoolean("rewards_first_visit", first).apply()

    var firsTimeReferral: Boolean
        get() = preferences.getBoolean("first_time_referral", true)
        set(value) = preferences.edit().putBoolean("first_time_referral", value).apply()
}
