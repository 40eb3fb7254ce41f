package one.upswing.sdk

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit

/**
 * An implementation of the [SecureStorage] interface that provides secure storage of data using a cipher.
 *
 * This class encrypts and decrypts data using a [StringCipher] implementation and stores it in a secure shared preferences object.
 *
 * @param[context] The context to use for accessing the secure shared preferences object.
 * @property[preferences] The secure shared preferences object to use for storing data.
 * @property[cipher] The cipher to use for encrypting and decrypting data.
 */
internal class SecureStorageImpl(private val context: Context) : SecureStorage {
  /**
   * Application context keeps an Activity from being retained by this lazy storage.
   */
  private val preferences: SharedPreferences by lazy {
    context.applicationContext.getSharedPreferences(
      "one.upswing.sdk.secure_shared_pref_storage", Context.MODE_PRIVATE
    )
  }

  // Shared cipher instance, created once under a lock on the companion
  private val cipher: StringCipher by lazy {
    // Double-checked creation: every instance in the process shares one KeystoreCipher, and the
    // lock stops two threads from each building one.
    KeystoreCipher.instance ?: synchronized(KeystoreCipher) {
      KeystoreCipher.instance ?: KeystoreCipher().also { KeystoreCipher.instance = it }
    }
  }

  /**
   * Encrypts the given [value] with the cipher and stores it in the secure shared preferences object with the given [key].
   *
   * @param[key] The key used to store the encrypted data.
   * @param[value] The plain-text data to encrypt and store.
   */
  override fun putValue(key: String, value: String) {
    preferences.edit {
      // If encryption throws, null is written, which SharedPreferences treats as removing the key,
      // so an old value does not survive.
      putString(key, try { cipher.encrypt(value) } catch (e: Exception) { null })
    }
  }

  /**
   * Removes the encrypted data associated with the given [key] from the secure shared preferences object.
   *
   * @param[key] The key used to store the encrypted data.
   */
  override fun removeValue(key: String) {
    preferences.edit {
      remove(key)
    }
  }

  /**
   * Retrieves the plain-text data associated with the given [key] from the secure shared preferences object and decrypts it with the cipher.
   *
   * @param[key] The key used to store the encrypted data.
   * @return The plain-text data associated with the given [key], or an empty string if the key is not found or decryption fails.
   */
  override fun getValue(key: String): String {
    // A missing key is passed to the cipher as "". Any decryption exception, or a null result,
    // becomes "", so callers cannot tell absent from unreadable.
    return preferences.getString(key, "")?.let { try { cipher.decrypt(it) } catch (e: Exception) { null } }
      .orEmpty()
  }

  /**
   * Clears all data from secure shared preferences.
   * Used for reset
   */
  override fun clearAll() {
    // Removes every secure entry, including the private key.
    preferences.edit {
      clear()
    }
  }
}
