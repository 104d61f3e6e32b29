/*
 * Presents an encrypted store behind the SharedPreferences interface, so callers read and write
 * plain values while the file holds Base64 text. Every write goes through the inner Editor, which
 * encrypts into the backing preferences, and every read decrypts and parses the value back. Keys
 * are stored in clear, so contains and the change listeners work on the backing file directly;
 * listeners receive that file, and values read through it come back encrypted.
 */
package com.valraren.gamesdk.core

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * SharedPreferences whose values are stored AES-encrypted (CBC, a fresh IV per value) in a plain
 * preferences file. The key is made once per install and kept on the device. Strings, ints, longs
 * and booleans are kept as their text; sets, floats and getAll are not (nothing uses them).
 */
class SplaySecuredPrefs(context: Context) : SharedPreferences {
    private val store: SharedPreferences =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    /**
     * Loaded, or created, before any value is read or written; every instance in the app shares
     * the one stored key.
     */
    private val key: SecretKeySpec = loadKey(context)

    companion object {
        private const val PREF_NAME = "com.valraren.gamesdk.secured"
        private const val KEY_PREF_NAME = "com.valraren.gamesdk.secured.key"
        private const val KEY_NAME = "aes"
        private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"

        // Synchronized so two instances made at once cannot each create and store a different key,
        // and commit writes a new key before it is used. If the key file were cleared, a new key
        // would be made and earlier values could not be decrypted with it.
        @Synchronized
        private fun loadKey(context: Context): SecretKeySpec {
            val keyPrefs = context.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE)
            var encoded = keyPrefs.getString(KEY_NAME, null)
            if (encoded == null) {
                val bytes = ByteArray(16).also { SecureRandom().nextBytes(it) }
                encoded = Base64.encodeToString(bytes, Base64.NO_WRAP)
                keyPrefs.edit().putString(KEY_NAME, encoded).commit()
            }
            return SecretKeySpec(Base64.decode(encoded, Base64.NO_WRAP), "AES")
        }
    }

    private fun encrypt(plain: String): String {
        // Each write gets a fresh 16-byte IV, so one value stored twice gives different text. The
        // IV goes before the ciphertext: for example, "true" pads to one 16-byte block, making 32
        // bytes in all, which is 44 Base64 characters.
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
        return Base64.encodeToString(iv + cipher.doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    private fun decrypt(stored: String): String {
        val bytes = Base64.decode(stored, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The first 16 bytes are the IV that encrypt wrote; the rest is the ciphertext.
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(bytes, 0, 16))
        return String(cipher.doFinal(bytes, 16, bytes.size - 16), Charsets.UTF_8)
    }

    /** The stored text of key, or null when absent. */
    private fun read(key: String): String? = store.getString(key, null)?.let { decrypt(it) }

    override fun getAll(): Map<String, *> = throw UnsupportedOperationException()

    override fun getString(key: String, defValue: String?): String? = read(key) ?: defValue

    override fun getStringSet(key: String, defValues: Set<String>?): Set<String>? = throw UnsupportedOperationException()

    /**
     * Values are kept as text, so reading a key as a different type than it was written with
     * throws; for example, a boolean's "true" read by getInt throws NumberFormatException.
     */
    override fun getInt(key: String, defValue: Int): Int = read(key)?.toInt() ?: defValue

    override fun getLong(key: String, defValue: Long): Long = read(key)?.toLong() ?: defValue

    override fun getFloat(key: String, defValue: Float): Float = throw UnsupportedOperationException()

    /**
     * toBoolean is true only for the text true, in any letter case; any other stored text reads as
     * false.
     */
    override fun getBoolean(key: String, defValue: Boolean): Boolean = read(key)?.toBoolean() ?: defValue

    override fun contains(key: String): Boolean = store.contains(key)

    override fun edit(): SharedPreferences.Editor = Editor(store.edit())

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        store.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        store.unregisterOnSharedPreferenceChangeListener(listener)
    }

    private inner class Editor(private val editor: SharedPreferences.Editor) : SharedPreferences.Editor {
        private fun put(key: String, text: String?): SharedPreferences.Editor {
            // A null string removes the key, as with standard preferences, rather than storing an
            // encrypted null.
            if (text == null) editor.remove(key) else editor.putString(key, encrypt(text))
            // Each put returns this wrapper rather than the backing editor, so chained puts are
            // encrypted too.
            return this
        }

        override fun putString(key: String, value: String?) = put(key, value)

        override fun putStringSet(key: String, values: Set<String>?): SharedPreferences.Editor = throw UnsupportedOperationException()

        override fun putInt(key: String, value: Int) = put(key, value.toString())

        override fun putLong(key: String, value: Long) = put(key, value.toString())

        override fun putFloat(key: String, value: Float): SharedPreferences.Editor = throw UnsupportedOperationException()

        override fun putBoolean(key: String, value: Boolean) = put(key, value.toString())

        override fun remove(key: String): SharedPreferences.Editor {
            editor.remove(key)
            return this
        }

        override fun clear(): SharedPreferences.Editor {
            editor.clear()
            return this
        }

        override fun commit(): Boolean = editor.commit()

        override fun apply() = editor.apply()
    }
}
