/*
 * Exposes an encrypted key-value store to React Native JavaScript, where each bridge method
 * reports its outcome through a promise. Every public method first opens the store lazily through
 * initializePreferences and caches it in sharedPreferences, so the first call from any method pays
 * the setup cost. Setters, remove and clear write through apply(). Getters resolve null for absent
 * keys. If the store cannot be opened, app user data is wiped and the promise is rejected.
 */
package com.milenix

import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

import java.io.IOException
import java.security.GeneralSecurityException

class MileNixModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

    companion object {
        const val NAME = "MileNix"
    }

    /**
     * Null until the first successful initializePreferences call, then reused for the module's
     * lifetime.
     */
    private var sharedPreferences: SharedPreferences? = null

    override fun getName(): String {
      return NAME
    }

    private fun initializePreferences() {
        // Repeated calls return at once after a successful open; a failed open leaves the field
        // null, so the next bridge call tries again.
        if (sharedPreferences != null) return
        try {
            // The master key lives in the Android Keystore and wraps the key sets that encrypt
            // this preferences file.
            val masterKeyAlias: MasterKey = MasterKey.Builder(reactApplicationContext)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()

            // For example, a package "com.example" gives the file name "com.example_prefs".
            val name:String = reactApplicationContext.packageName+"_prefs"

            // Key names use deterministic AES256_SIV encryption, so the same plain key always maps
            // to the same stored entry and contains or get lookups work. Values use randomized
            // AES256_GCM.
            sharedPreferences = EncryptedSharedPreferences.create(
                reactApplicationContext,
                name,
                masterKeyAlias,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
            )
        } catch (e: GeneralSecurityException) {
            // After a failure sharedPreferences stays null and the error is rethrown, so the
            // calling method rejects its promise.
            e.printStackTrace()
            // Encrypted storage cannot be opened: wipe all app data
            try {
                (reactApplicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                    .clearApplicationUserData()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            throw e
        } catch (e: IOException) {
            // The IOException path matches the security path: log, try to wipe data, then rethrow
            // to the caller's catch.
            e.printStackTrace()
            try {
                (reactApplicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                    .clearApplicationUserData()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            throw e
        }
    }

  @ReactMethod
  fun  setString(key: String, value: String, promise: Promise) {
    try {
      // Any exception thrown during initialization is caught below, and the promise is rejected
      // instead of resolved.
      if(sharedPreferences ==null ) {
        initializePreferences()
      }
      // apply() updates the in-memory map at once but writes to disk asynchronously, so the
      // promise resolves before the value is durable.
      sharedPreferences?.edit()?.putString(key, value)?.apply()
      promise.resolve(String.format("OneSecureStorage: key:%s stored/updated successfully", key))
    } catch (e: Exception) {
      promise.reject(e)
    }
  }

  @ReactMethod
  fun setInt(key: String, value: Int, promise: Promise) {
    try {
      if(sharedPreferences ==null ) {
        initializePreferences()
      }
      sharedPreferences?.edit()?.putInt(key, value)?.apply()
      promise.resolve(String.format("OneSecureStorage: key:%s stored/updated successfully", key))
    } catch (e: Exception) {
      promise.reject(e)
    }
  }

  @ReactMethod
  fun setBoolean(key: String, value: Boolean, promise: Promise) {
    try {
      if(sharedPreferences ==null ) {
        initializePreferences()
      }
      sharedPreferences?.edit()?.putBoolean(key, value)?.apply()
      promise.resolve(String.format("OneSecureStorage: key:%s stored/updated successfully", key))
    } catch (e: Exception) {
      promise.reject(e)
    }
  }

  @ReactMethod
  fun setFloat(key: String, value: Float, promise: Promise) {
    try {
      if(sharedPreferences ==null ) {
        initializePreferences()
      }
      sharedPreferences?.edit()?.putFloat(key, value)?.apply()
      promise.resolve(String.format("OneSecureStorage: key:%s stored/updated successfully", key))
    } catch (e: Exception) {
      promise.reject(e)
    }
  }

  @ReactMethod
  fun getString(key: String, promise: Promise) {
    try {
      if(sharedPreferences ==null ) {
        initializePreferences()
      }
      // Checking contains first separates a missing key (resolves null) from a stored value equal
      // to the fallback.
      if(sharedPreferences?.contains(key) == false){
        promise.resolve(null)
        return
      }
      promise.resolve(sharedPreferences?.getString(key, null))
    } catch (e: Exception) {
      promise.reject(e)
    }
  }

  @ReactMethod
  fun getInt(key: String, promise: Promise) {
    try {
      if(sharedPreferences ==null ) {
        initializePreferences()
      }
      if(sharedPreferences?.contains(key) == false){
        promise.resolve(null)
        return
      }
      // The 0 fallback is never returned because the key is known to exist. If the key holds a
      // non-int value, getInt throws and the promise is rejected.
      promise.resolve(sharedPreferences?.getInt(key, 0))
    } catch (e: Exception) {
      promise.reject(e)
    }
  }

  @ReactMethod
  fun getBoolean(key: String, promise: Promise) {
    try {
      if(sharedPreferences ==null ) {
        initializePreferences()
      }
      if(sharedPreferences?.contains(key) == false){
        promise.resolve(null)
        return
      }
      // As with getInt, false is only a formal fallback. A non-boolean value under this key
      // rejects the promise.
      promise.resolve(sharedPreferences?.getBoolean(key, false))
    } catch (e: Exception) {
      promise.reject(e)
    }
  }

  @ReactMethod
  fun getFloat(key: String, promise: Promise) {
    try {
      if(sharedPreferences ==null ) {
        initializePreferences()
      }
      if(sharedPreferences?.contains(key) == false){
        promise.resolve(null)
        return
      }
      // A non-float value under this key throws, which rejects the promise.
      promise.resolve(sharedPreferences?.getFloat(key, 0f))
    } catch (e: Exception) {
      promise.reject(e)
    }
  }

  @ReactMethod
  fun exists(key: String, promise: Promise) {
    try {
      if(sharedPreferences ==null ) {
        initializePreferences()
      }
      // Resolves true or false depending on whether the key is present, whatever type it holds.
      promise.resolve(sharedPreferences?.contains(key))
    } catch (e: Exception) {
      promise.reject(e)
    }
  }

  @ReactMethod
  fun remove(key: String,  promise: Promise) {
    try {
      if(sharedPreferences ==null ) {
        initializePreferences()
      }
      // Removing a key that is not present changes nothing but still resolves the success message.
      sharedPreferences?.edit()?.remove(key)?.apply()
      promise.resolve(String.format("key: %s removed successfully", key))
    } catch (e: Exception) {
      promise.reject(e)
    }
  }

  @ReactMethod
  fun clear(promise: Promise) {
    try {
      if(sharedPreferences ==null ) {
        initializePreferences()
      }
      // Clears every entry in this encrypted file. The Keystore master key is left in place, so
      // later writes reuse it.
      sharedPreferences?.edit()?.clear()?.apply()
      promise.resolve(String.format("MileNix cleared successfully"))
    } catch (e: Exception) {
      promise.reject(e)
    }
  }

}
