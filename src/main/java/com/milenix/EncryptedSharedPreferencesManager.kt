/*
 * Holds one process-wide, lazily opened EncryptedSharedPreferences file and offers string set,
 * get, exists, remove and clear on it. Each public method opens the file on first use with
 * whatever Context it receives, so the first successful call decides which context created it. If
 * opening fails, the error is printed and the system is asked to erase all of this app's data. The
 * field then stays null, so later calls do nothing: getString returns null and exists returns
 * false.
 */
package com.milenix

import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import java.io.IOException
import java.security.GeneralSecurityException

class EncryptedSharedPreferencesManager private constructor() {
    private var sharedPreferences: SharedPreferences? = null

    private fun initializePreferences(context: Context) {
        if (sharedPreferences != null) {
            return
        }
        try {
            // Example: package com.example gives a file named com.example_refs.
            val fileName = context.packageName + "_refs"
            val masterKey =
                MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
            // Keys use deterministic AES256_SIV, so the same key name always encrypts the same way
            // and can be looked up. Values use AES256_GCM.
            sharedPreferences = EncryptedSharedPreferences.create(
                context,
                fileName,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: GeneralSecurityException) {
            e.printStackTrace()
            try {
                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                am.clearApplicationUserData()
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            try {
                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                am.clearApplicationUserData()
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
    }

    companion object {
        private var instance: EncryptedSharedPreferencesManager? = null

        fun getInstance(): EncryptedSharedPreferencesManager {
            if (instance == null) {
                instance = EncryptedSharedPreferencesManager()
            }
            return instance as EncryptedSharedPreferencesManager
        }
    }

    fun setString(context: Context, key: String, value: String) {
        if (sharedPreferences == null) {
            initializePreferences(context)
        }
        // apply() writes to disk asynchronously, so a failed write is not reported to the caller.
        sharedPreferences?.edit()?.putString(key, value)?.apply()
    }

    fun getString(context: Context, key: String): String? {
        if (sharedPreferences == null) {
            initializePreferences(context)
        }
        return sharedPreferences?.getString(key, null)
    }

    fun exists(context: Context, key: String): Boolean {
        if (sharedPreferences == null) {
            initializePreferences(context)
        }
        return sharedPreferences?.contains(key) == true
    }

    fun remove(context: Context, key: String) {
        if (sharedPreferences == null) {
            initializePreferences(context)
        }
        sharedPreferences?.edit()?.remove(key)?.apply()
    }

    fun clear(context: Context) {
        if (sharedPreferences == null) {
            initializePreferences(context)
        }
        sharedPreferences?.edit()?.clear()?.apply()
    }
}
