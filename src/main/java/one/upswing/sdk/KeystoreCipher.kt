/*
 * Encrypts and decrypts strings with an AES-GCM key kept in the Android Keystore under a fixed
 * alias. Both directions fetch the key through getKey, which generates a key only when the alias
 * has no secret-key entry. Each encryption uses a fresh IV and random associated data. Both are
 * packed with the ciphertext into one Base64 string, which decrypt unpacks in the same order.
 */
package one.upswing.sdk

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64

import java.security.KeyStore
import java.security.SecureRandom

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * AES/GCM cipher backed by Android Keystore.
 */
internal class KeystoreCipher : StringCipher {

    val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

    /**
     * Generate AES/GCM key in Android KeyStore.
     */
    fun generateKey(): SecretKey {
        val keyGenerator =
            KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES
            )

        val built =
            KeyGenParameterSpec.Builder(
                "one.upswing.sdk.key.localDb",
                (KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            ).apply {
                setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                setEncryptionPaddings(
                    KeyProperties.ENCRYPTION_PADDING_NONE
                )
                setUserAuthenticationRequired(false)
                // With randomized encryption required, the Keystore rejects a caller-supplied IV
                // on encrypt, so encrypt lets the cipher choose one and reads it back afterwards.
                setRandomizedEncryptionRequired(true)
            }
                .build()

        keyGenerator.init(built)
        return keyGenerator.generateKey()
    }

    /**
     * Retrieve or create the AES key stored in Android KeyStore.
     */
    fun getKey(): SecretKey {
        val existingKey =
            (
                    keyStore.getEntry(
                        "one.upswing.sdk.key.localDb",
                        null
                    ) as? KeyStore.SecretKeyEntry
                    )?.secretKey

        // The second lookup inside the lock lets a thread that waited behind another caller's
        // generateKey on this same instance reuse that key instead of generating again.
        return existingKey ?: synchronized(this) {
            val entry = keyStore.getEntry(
                "one.upswing.sdk.key.localDb",
                null
            ) as? KeyStore.SecretKeyEntry

            entry?.secretKey ?: generateKey()
        }
    }

    /**
     * Decrypt a [Base64]-encoded payload produced by [encrypt].
     */
    override fun decrypt(cipherText: String): String {
        // Expects Base64 of "ciphertext:aad:iv", with each part itself Base64. Input with fewer
        // than three parts throws IndexOutOfBoundsException.
        val parts =
            Base64.decode(
                cipherText,
                Base64.DEFAULT
            )
                .decodeToString()
                .split(":")

        val encrypted =
            Base64.decode(
                parts[0],
                Base64.DEFAULT
            )
        val associatedData =
            Base64.decode(
                parts[1],
                Base64.DEFAULT
            )
        val iv =
            Base64.decode(
                parts[2],
                Base64.DEFAULT
            )

        val cipher =
            Cipher.getInstance("AES/GCM/NoPadding").apply {
                // The 128-bit tag length and the AAD must match what was used at encryption. A
                // changed ciphertext, AAD or IV makes doFinal throw AEADBadTagException.
                init(
                    Cipher.DECRYPT_MODE,
                    getKey(),
                    GCMParameterSpec(128, iv)
                )
                updateAAD(associatedData)
            }

        val plainText =
            cipher.doFinal(encrypted)
                .decodeToString()
        return plainText
    }

    /**
     * Encrypt the given [plainText] and return a [Base64] encoded payload
     * containing encrypted bytes + aad + iv separated by ":".
     */
    override fun encrypt(plainText: String): String {
        val cipher =
            Cipher.getInstance("AES/GCM/NoPadding")
                .apply {
                    init(
                        Cipher.ENCRYPT_MODE,
                        getKey()
                    )
                }

        // Draws 16 random bytes per call and stores them in the payload so decrypt can supply the
        // same AAD. updateAAD must come before the plaintext is processed.
        val associatedData = ByteArray(16).also(SecureRandom()::nextBytes)
        cipher.updateAAD(associatedData)

        val encrypted = cipher.doFinal(plainText.toByteArray(Charsets.UTF_8))
        // The IV is read after init has generated it, and it is copied into its own array for the
        // payload.
        val iv = cipher.iv.copyOf()

        // Base64.DEFAULT may insert line breaks but never a ':', so decrypt's split on colons
        // separates exactly the three fields.
        val payload =
            "${Base64.encodeToString(
                encrypted,
                Base64.DEFAULT
            )}:" +
                    "${Base64.encodeToString(
                        associatedData,
                        Base64.DEFAULT
                    )}:" +
                    Base64.encodeToString(
                        iv,
                        Base64.DEFAULT
                    )

        // The outer encoding turns the colon-joined text into a single Base64 string, which
        // decrypt decodes before splitting.
        return Base64.encodeToString(
            payload.toByteArray(Charsets.UTF_8),
            Base64.DEFAULT
        )
    }

    companion object {
        @Volatile
        @JvmField
        var instance: KeystoreCipher? = null
    }
}
