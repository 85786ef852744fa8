package com.branerix.android.commonui.core.encryption

import android.content.Context
import android.util.Base64
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.security.KeyStore
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.IllegalBlockSizeException
import javax.crypto.ShortBufferException
import javax.crypto.spec.IvParameterSpec

/**
 * Base class for encryption implementations backed by the Android keystore.
 */
abstract class CUIAndroidKeyStoreEncryptionBase(protected val mContext: Context) : CUIIEncryption {

    // Keystore holding our entry
    protected val mKeyStore: KeyStore = KeyStore.getInstance("AndroidKeyStore").apply {
        // A null parameter is how the AndroidKeyStore provider is loaded; it has no password or
        // file.
        load(null) // Initializing keystore.
    }

    /**
     * Returns the alias used for the key in the android keystore
     */
    protected abstract val mAlias: String

    /**
     * Creates the key used by this encryption.
     */
    abstract fun createKey()

    /**
     * Returns a Cipher object which can be used to encrypt and decrypt
     */
    abstract fun prepareCipher(mode: Int, iv: IvParameterSpec?): Cipher

    /**
     * Returns true if the current encryption method has its own default IV
     */
    abstract fun usesDefaultIv(): Boolean

    abstract val version: Int

    /**
     * Generate a new, random IV, if needed.
     */
    private fun generateIVIfNecessary(): IvParameterSpec? {
        // When the cipher supplies its own IV, null is passed and cipher.iv is read back after
        // initialisation instead.
        return (if (usesDefaultIv()) null else IvParameterSpec(CUIEncryptionGeneralUtils.generateIV()))
    }

    /**
     * Removes the keys from the keystore
     */
    fun deleteKeys() {
        // The IVs in shared preferences are cleared together with the key, since they can no
        // longer decrypt anything without it.
        mKeyStore.deleteEntry(mAlias)
        deleteIVsFromSharedPreferences()
    }

    /**
     * Recreates the keys
     */
    override fun recreateKeys() {
        // Deleting first ensures createKey never runs against an existing entry under the same
        // alias.
        deleteKeys()
        createKey()
    }

    override fun deleteIVsFromSharedPreferences() {
        val sharedPreferences = mContext.getSharedPreferences(ENCRYPTION_IV_SHARED_PREFERENCES, 0)
        sharedPreferences.edit().clear().apply()
    }

    /**
     * Encrypts the plain text passed as param and returns the encrypted data as IV + message
     */
    override fun encrypt(data: ByteArray): ByteArray {
        val cipher = prepareCipher(Cipher.ENCRYPT_MODE, generateIVIfNecessary())
        var encodedArr: ByteArray? = null
        try {
            val iv = cipher.iv
            // The IV is prepended so decryptRaw can recover it from the first 16 bytes; on a
            // cipher failure the method returns an empty array rather than throwing.
            encodedArr = iv + cipher.doFinal(data)
        } catch (e: BadPaddingException) {
            e.printStackTrace()
        } catch (e: IllegalBlockSizeException) {
            e.printStackTrace()
        } catch (e: ShortBufferException) {
            e.printStackTrace()
        }

        return encodedArr ?: ByteArray(0)
    }

    /**
     * Encrypts the plain text passed as param and returns the encrypted data as IV + message
     */
    override fun encrypt(data: CharArray): ByteArray {
        // The chars are encoded as UTF-8, matching the path used for String input.
        val byteArray = String(data).toByteArray(charset("UTF-8"))

        return encrypt(byteArray)
    }

    override fun encrypt(data: String): ByteArray {
        return encrypt(data.toByteArray(charset("UTF-8")))
    }

    /**
     * Decrypts data stored as IV + message and returns the raw decrypted bytes.
     */
    override fun decryptRaw(data: ByteArray): ByteArray {
        // The IV is taken as the first 16 bytes, matching the IV + message layout written by
        // encrypt(ByteArray); input shorter than 16 bytes makes arraycopy throw before any
        // decryption.
        val ivArray = ByteArray(16)
        System.arraycopy(data, 0, ivArray, 0, 16)
        val cipher = prepareCipher(Cipher.DECRYPT_MODE, IvParameterSpec(ivArray))

        var decodedArr: ByteArray? = null
        try {
            // Only the bytes after the IV are ciphertext; a padding or block-size failure is
            // printed and an empty array is returned instead of throwing.
            decodedArr = cipher.doFinal(data, 16, data.size - 16)
        } catch (e: BadPaddingException) {
            e.printStackTrace()
        } catch (e: IllegalBlockSizeException) {
            e.printStackTrace()
        }

        return if (decodedArr != null) decodedArr else byteArrayOf()
    }

    override fun <E> decrypt(data: ByteArray, conversion: (Byte) -> E): List<E> {
        val decodedList = mutableListOf<E>()
        decryptRaw(data).forEach { decodedList.add(conversion.invoke(it)) }

        return decodedList
    }

    override fun decrypt(data: ByteArray): CharArray {
        // The decrypted bytes are decoded as UTF-8, matching the encoding used by encrypt.
        return String(decryptRaw(data), charset("UTF-8")).toCharArray()
    }

    override fun decrypt(data: CharArray): CharArray {
        val byteArray = ByteArray(data.size)
        for (i in data.indices) {
            byteArray[i] = data[i].toByte()
        }

        return decrypt(byteArray)
    }

    override fun decrypt(data: String): CharArray {
        // The String is UTF-8 encoded and then decrypted as IV + message, so it must hold the raw
        // encrypted bytes as UTF-8 text.
        return decrypt(data.toByteArray(charset("UTF-8")))
    }

    override fun insertIVAndCreateCipherOutputStream(file: File): CipherOutputStream {
        return insertIVAndCreateCipherOutputStream(BufferedOutputStream(FileOutputStream(file)))
    }

    override fun insertIVAndCreateCipherOutputStream(outputStream: OutputStream): CipherOutputStream {
        val cipher = this.prepareCipher(Cipher.ENCRYPT_MODE, generateIVIfNecessary())

        // Retrieving the IV and writing inside the output stream
        val iv = cipher.iv
        // The IV is written unencrypted ahead of the ciphertext, so
        // readIVAndCreateCipherInputStream must consume it before handing the stream to the
        // cipher.
        outputStream.write(iv)
        val ivSpec = IvParameterSpec(iv)
        return CipherOutputStream(outputStream, cipher)
    }

    override fun readIVAndCreateCipherInputStream(file: File): CipherInputStream {
        return readIVAndCreateCipherInputStream(BufferedInputStream(FileInputStream(file)))
    }

    override fun readIVAndCreateCipherInputStream(inputStream: InputStream): CipherInputStream {
        // The IV is read from the same stream first, so the CipherInputStream only ever sees the
        // ciphertext that follows it.
        return CipherInputStream(inputStream, this.prepareCipher(Cipher.DECRYPT_MODE, IvParameterSpec(CUIEncryptionGeneralUtils.getIVFromInputStream(inputStream))))
    }

    override fun encrypt(key: String, data: ByteArray): ByteArray {
        val cipher = prepareEncryptCipherAndSaveIv(key)
        // Unlike encrypt(ByteArray), the ciphertext holds no IV and cipher exceptions propagate to
        // the caller.
        return cipher.doFinal(data)
    }

    @Suppress("MoveLambdaOutsideParentheses")
    override fun encrypt(key: String, data: CharArray): ByteArray {
        val byteArray = ByteArray(data.size)
        for (i in data.indices) {
            byteArray[i] = data[i].toByte()
        }

        return encrypt(key, byteArray)
    }

    override fun encrypt(key: String, data: String): ByteArray {
        return encrypt(key, data.toByteArray(charset("UTF-8")))
    }

    override fun <E> decrypt(key: String, data: ByteArray, conversion: (Byte) -> E): List<E> {
        val cipher = prepareDecryptCipher(key)
        val decryptedArrayList = mutableListOf<E>()
        cipher.doFinal(data).forEach {
            decryptedArrayList.add(conversion.invoke(it))
        }

        return decryptedArrayList
    }

    override fun decrypt(key: String, data: ByteArray): CharArray {
        return decrypt(key, data) {
            it.toChar()
        }.toCharArray()
    }

    @Suppress("MoveLambdaOutsideParentheses")
    override fun decrypt(key: String, data: CharArray): CharArray {
        val byteArray = ByteArray(data.size)
        for (i in data.indices) {
            byteArray[i] = data[i].toByte()
        }

        return decrypt(key, byteArray) {
            it.toChar()
        }.toCharArray()
    }

    override fun decrypt(key: String, data: String): CharArray {
        return decrypt(key, data.toByteArray(charset("UTF-8"))) {
            it.toChar()
        }.toCharArray()
    }

    override fun createCipherInputStream(key: String, inputStream: InputStream): CipherInputStream {
        val cipher = prepareDecryptCipher(key)
        return CipherInputStream(inputStream, cipher)
    }

    override fun createCipherOutputStream(key: String, outputStream: OutputStream): CipherOutputStream {
        val cipher = prepareEncryptCipherAndSaveIv(key)
        return CipherOutputStream(outputStream, cipher)
    }

    // Stores the generated IV in shared preferences under the given key
    @Deprecated("Do not use keys for retrieving IVs anymore.")
    private fun prepareEncryptCipherAndSaveIv(key: String): Cipher {
        val cipher = prepareCipher(Cipher.ENCRYPT_MODE, generateIVIfNecessary())

        val sharedPreferencesEncryption = mContext.getSharedPreferences(ENCRYPTION_IV_SHARED_PREFERENCES, 0)
        // The IV is stored under the caller's key and overwrites any earlier one, so data
        // encrypted earlier under the same key can no longer be decrypted.
        sharedPreferencesEncryption.edit().putString(key, Base64.encodeToString(cipher.iv, Base64.DEFAULT)).apply()
        return cipher
    }

    // Reads the IV stored in shared preferences under the given key
    @Deprecated("Do not use keys for retrieving IVs anymore.")
    private fun prepareDecryptCipher(key: String): Cipher {
        val sharedPreferencesEncryption = mContext.getSharedPreferences(ENCRYPTION_IV_SHARED_PREFERENCES, 0)
        // A missing key yields null here, which Base64.decode does not accept, so decrypting
        // before any encrypt with that key fails.
        val ivString = sharedPreferencesEncryption.getString(key, null)
        val ivSpec = IvParameterSpec(Base64.decode(ivString, Base64.DEFAULT))
        return prepareCipher(Cipher.DECRYPT_MODE, ivSpec)
    }

    companion object {
        // Used for storing the generated IV from Symmetric encryption
        private const val ENCRYPTION_IV_SHARED_PREFERENCES = "Symmetric encryption IV"
    }
}
