/*
 * Declares the app's encryption operations without implementing them: key regeneration, encrypt
 * and decrypt for String, CharArray and ByteArray data, and cipher streams over files and raw
 * streams. The current methods take no key name. According to the deprecation messages, their IVs
 * are saved and read at the beginning of the data. The deprecated overloads take a key string and
 * used IVs kept in SharedPreferences. Those messages also say data written by the deprecated
 * encrypt methods can only be decrypted by the deprecated decrypt methods. Moving old data over
 * therefore means decrypting it there and re-encrypting it with the current methods.
 */
package com.branerix.android.commonui.core.encryption

import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableEntryException
import javax.crypto.BadPaddingException
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

interface CUIIEncryption {

    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, NoSuchProviderException::class, UnrecoverableEntryException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    fun recreateKeys()

    // ****************************
    // String <-> Bytes <-> Chars
    // ****************************

    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, NoSuchPaddingException::class)
    /**
     * Current overload with no key name. Going by the deprecation messages on the keyed overloads,
     * the IV belongs with the returned bytes, so nothing outside them is needed to decrypt them
     * later.
     */
    fun encrypt(data: String): ByteArray

    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, NoSuchPaddingException::class)
    /**
     * A CharArray, unlike a String, can be overwritten by the caller once encrypt has returned.
     */
    fun encrypt(data: CharArray): ByteArray

    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, NoSuchPaddingException::class)
    fun encrypt(data: ByteArray): ByteArray


    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, NoSuchPaddingException::class)
    /**
     * The result is a CharArray rather than a String, so the caller can clear the plaintext after
     * use.
     */
    fun decrypt(data: String): CharArray

    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, NoSuchPaddingException::class)
    /**
     * The caller picks the element type through conversion, which takes a Byte. For example,
     * conversion = { it.toInt() } gives a List<Int>.
     */
    fun <E> decrypt(data: ByteArray, conversion: (Byte) -> E): List<E>

    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, NoSuchPaddingException::class)
    fun decrypt(data: CharArray): CharArray

    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, NoSuchPaddingException::class)
    fun decrypt(data: ByteArray): CharArray

    /**
     * Returns the plaintext as bytes with no char conversion, unlike decrypt(ByteArray), which
     * returns a CharArray.
     */
    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, NoSuchPaddingException::class)
    fun decryptRaw(data: ByteArray): ByteArray

    // ****************************
    // Files
    // ****************************

    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, NoSuchPaddingException::class)
    fun insertIVAndCreateCipherOutputStream(file: File): CipherOutputStream

    /**
     * The caller must close the returned CipherOutputStream, because closing it is what calls the
     * cipher's final step and writes the last block.
     */
    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, NoSuchPaddingException::class)
    fun insertIVAndCreateCipherOutputStream(outputStream: OutputStream): CipherOutputStream

    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, NoSuchPaddingException::class)
    fun readIVAndCreateCipherInputStream(file: File): CipherInputStream

    /**
     * The stream must be positioned at the first byte that insertIVAndCreateCipherOutputStream
     * wrote, since the IV is expected at the beginning of the data.
     */
    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, NoSuchPaddingException::class)
    fun readIVAndCreateCipherInputStream(inputStream: InputStream): CipherInputStream

    // ****************************
    // Deprecated methods
    // ****************************

    // These methods are using the deprecated IV keys from the Pre-IVs-in-data-version.

    @Deprecated(replaceWith = ReplaceWith("readIVAndCreateCipherInputStream(inputStream)"),
            message = "This method retrieved IVs from SharedPreferences. It is better to save" +
                    "and retrieve them from the beginning of the data. NOTE: data encrypted with deprecated" +
                    "encrypt methods can only be decrypted by this method. To start using the new decrypt" +
                    "method with old data it is necessary to reencrypt them with the new encrypt method.")
    /**
     * Per its message, this reads data written by the deprecated createCipherOutputStream or
     * encrypt methods. The same key string has to be passed as was used when writing.
     */
    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, NoSuchPaddingException::class)
    fun createCipherInputStream(key: String, inputStream: InputStream): CipherInputStream

    @Deprecated(replaceWith = ReplaceWith("insertIVAndCreateCipherOutputStream(data)"),
            message = "This method saved IVs to SharedPreferences. It is better to save them" +
                    "together with the data.")
    /**
     * Unlike the current stream writer, this one keeps the IV out of the written data, in
     * SharedPreferences according to the message.
     */
    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, NoSuchPaddingException::class)
    fun createCipherOutputStream(key: String, outputStream: OutputStream): CipherOutputStream

    @Deprecated(replaceWith = ReplaceWith("encrypt(data)"),
            message = "This method saved IVs to SharedPreferences. It is better to save them" +
                    "together with the data.")
    /**
     * The deprecated encrypt overloads also list BadPaddingException and
     * IllegalBlockSizeException, which the current encrypt overloads do not.
     */
    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, BadPaddingException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    fun encrypt(key: String, data: String): ByteArray

    @Deprecated(replaceWith = ReplaceWith("encrypt(data)"),
            message = "This method saved IVs to SharedPreferences. It is better to save them" +
                    "together with the data.")
    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, BadPaddingException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    fun encrypt(key: String, data: CharArray): ByteArray

    @Deprecated(replaceWith = ReplaceWith("encrypt(data)"),
            message = "This method saved IVs to SharedPreferences. It is better to save them" +
                    "together with the data.")
    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, BadPaddingException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    fun encrypt(key: String, data: ByteArray): ByteArray



    @Deprecated(replaceWith = ReplaceWith("decrypt(data, conversion)"),
            message = "This method retrieved IVs from SharedPreferences. It is better to save" +
                    "and retrieve them from the beginning of the data. NOTE: data encrypted with deprecated" +
                    "encrypt methods can only be decrypted by this method. To start using the new decrypt" +
                    "method with old data it is necessary to reencrypt them with the new encrypt method.")
    // This method decrypts the deprecated version.
    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, BadPaddingException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    fun <E> decrypt(key: String, data: ByteArray, conversion: (Byte) -> E): List<E>

    @Deprecated(replaceWith = ReplaceWith("decrypt(data, conversion)"),
            message = "This method retrieved IVs from SharedPreferences. It is better to save" +
                    "and retrieve them from the beginning of the data. NOTE: data encrypted with deprecated" +
                    "encrypt methods can only be decrypted by this method. To start using the new decrypt" +
                    "method with old data it is necessary to reencrypt them with the new encrypt method.")
    // This method decrypts the deprecated version.
    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, BadPaddingException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    fun decrypt(key: String, data: String): CharArray

    @Deprecated(replaceWith = ReplaceWith("decrypt(data, conversion)"),
            message = "This method retrieved IVs from SharedPreferences. It is better to save" +
                    "and retrieve them from the beginning of the data. NOTE: data encrypted with deprecated" +
                    "encrypt methods can only be decrypted by this method. To start using the new decrypt" +
                    "method with old data it is necessary to reencrypt them with the new encrypt method.")
    // This method decrypts the deprecated version.
    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, BadPaddingException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    fun decrypt(key: String, data: CharArray): CharArray

    @Deprecated(replaceWith = ReplaceWith("decrypt(data, conversion)"),
            message = "This method retrieved IVs from SharedPreferences. It is better to save" +
                    "and retrieve them from the beginning of the data. NOTE: data encrypted with deprecated" +
                    "encrypt methods can only be decrypted by this method. To start using the new decrypt" +
                    "method with old data it is necessary to reencrypt them with the new encrypt method.")
    // This method decrypts the deprecated version.
    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, KeyStoreException::class,
            NoSuchAlgorithmException::class, UnrecoverableEntryException::class, BadPaddingException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    fun decrypt(key: String, data: ByteArray): CharArray

    /**
     * The deprecated methods are the ones whose messages tie them to IVs in SharedPreferences.
     * Data they wrote is worth re-encrypting with the current methods before this is called.
     */
    fun deleteIVsFromSharedPreferences()
}
