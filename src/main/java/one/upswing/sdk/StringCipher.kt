package one.upswing.sdk

/**
 * Interface defining a symmetric string cipher.
 *
 * The [encrypt] method must return a string that can also be decrypted by the
 * same implementation's [decrypt] to preserve round-trip fidelity.
 */
interface StringCipher {
    /**
     * Encrypt [plainText] and return a base64 string representation of the
     * encrypted data.
     */
    fun encrypt(plainText: String): String

    /**
     * Decrypt [cipherText] (produced by [encrypt]) and return the original
     * plain text.
     */
    fun decrypt(cipherText: String): String
}
