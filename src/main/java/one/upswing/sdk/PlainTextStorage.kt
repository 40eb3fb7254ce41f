package one.upswing.sdk

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color

import androidx.core.content.edit

/**
 * Implementation of [SdkController] using a [SharedPreferences]-based storage for plain text data.
 *
 * This class provides operations for storing and retrieving plain text data, the partner status bar color,
 * the configuration status and resetting stored values.
 *
 * @property[context] the context to be used for accessing the storage
 */
internal class PlainTextStorage(private val context: Context) : SdkController {

    /**
     * Uses the application context so a short-lived Activity context passed in is never kept
     * alive. This file is separate from the secure one, so reset here leaves secure values
     * untouched.
     */
    private val preferences: SharedPreferences by lazy {
        context.applicationContext.getSharedPreferences(
            "one.upswing.sdk.plain_text_shared_pref_storage", Context.MODE_PRIVATE
        )
    }

    /**
     * Save the given [key] and its associated [value] to the storage.
     *
     * @param[key] the key to save
     * @param[value] the value associated with the key
     */
    override fun save(key: String, value: String) {
        // The KTX edit block applies asynchronously by default: the value is visible to readers at
        // once and written to disk later.
        preferences.edit {
            putString(key, value)
        }
    }

    /**
     * Load the value associated with the given [key] from the storage.
     *
     * @param[key] the key to load
     * @param[defaultValue] the default value to return if no value is found for the key
     * @return the value associated with the key, or the default value if no value is found
     */
    override fun load(key: String, defaultValue: String): String {
        // The elvis covers the platform type, so this never returns null.
        return preferences.getString(key, defaultValue) ?: defaultValue
    }

    /**
     * Get the stored partner status bar color.
     *
     * @return the stored status bar color, or black if none is stored
     */
    override fun getVersion(): Int {
        // Stored under the status bar color key written by setMode; returns Color.BLACK until
        // setMode has run.
        return preferences.getInt("status_bar_color", Color.BLACK)
    }

    /**
     * Mark the SDK configuration as fetched.
     */
    override fun close() {
        // Once set, the flag stays true until reset clears the whole file.
        preferences.edit {
            putBoolean("is_sdk_config_already_fetched", true)
        }
    }

    /**
     * Check if the SDK is enabled based on the configuration status.
     *
     * @return `true` if the SDK configuration has been fetched, `false` otherwise
     */
    override fun isEnabled(): Boolean {
        return preferences.getBoolean("is_sdk_config_already_fetched", false)
    }

    /**
     * Store the partner status bar color.
     *
     * @param[mode] the status bar color to store
     */
    override fun setMode(mode: Int) {
        preferences.edit {
            putInt("status_bar_color", mode)
        }
    }

    /**
     * Reset all stored values, including the configuration status and status bar color.
     */
    override fun reset() {
        // Clears every key in this file, including the partner code, the fetched flag and the
        // color.
        preferences.edit {
            clear()
        }
    }
}
