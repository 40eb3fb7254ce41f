/*
 * String key-value store contract whose getValue returns a String, never null.
 */
package one.upswing.sdk

interface SecureStorage {
  fun putValue(key: String, value: String)
  fun removeValue(key: String)
  fun getValue(key: String): String
  fun clearAll()
}
