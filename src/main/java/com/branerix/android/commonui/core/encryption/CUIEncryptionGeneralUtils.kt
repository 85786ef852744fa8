/*
 * Helpers for the 16-byte IVs used with AES/CBC. One reads an IV from the front of a stream, and
 * the other makes a random one.
 */
package com.branerix.android.commonui.core.encryption

import android.util.Log
import java.io.IOException
import java.io.InputStream
import java.security.SecureRandom

/**
 * Class containing general utility methods for encryption.
 */
object CUIEncryptionGeneralUtils {
    const val TAG = "CUI Encryption"
    const val IV_LENGTH = 16

    /**
     * Grabs the IV from the first 16 bytes of an input stream that has an IV prepended to it.
     * @param inputStream [InputStream]
     * @return ByteArray containing the IV
     */
    fun getIVFromInputStream(inputStream: InputStream): ByteArray {
        val iv = ByteArray(IV_LENGTH)
        var nBytesRead = 0
        // A single read may return fewer bytes than asked for, so reading repeats until all 16 are
        // in. The stream is left just past the IV.
        while(nBytesRead < IV_LENGTH) {
            try {
                val result = inputStream.read(iv, nBytesRead, iv.size - nBytesRead)
                // On end of stream or an IOException an IOException is thrown, since a partial IV
                // cannot be used.
                if (result == -1) {
                    Log.e(TAG, "End of InputStream reached while retrieving IV.")
                    throw IOException("End of InputStream reached while retrieving IV.")
                }
                nBytesRead += result
            }  catch (e: IOException) {
                Log.e(TAG, "IV could not be retrieved from the given input stream.", e)
                throw e
            }
        }
        return iv
    }

    /**
     * Generates a 16 byte (128 bit) IV
     */
    fun generateIV() : ByteArray {
        // Fills all 16 bytes from a new SecureRandom.
        val random = SecureRandom()
        val iv = ByteArray(IV_LENGTH)
        random.nextBytes(iv)
        return iv
    }
}
