package ai.meltabex.android.data

import android.content.SharedPreferences

/**
 * The app-wide preferences ("new_shared_pref"), set by the Application before anything reads
 * them.
 */
object AppPreferences {
    lateinit var preferences: SharedPreferences
}
