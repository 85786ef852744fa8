/*
 * Makes SHA-512 hex digests of a salt followed by character data, and makes random salts of any
 * length for that hashing.
 */
package com.branerix.android.commonui.core.encryption

import java.math.BigInteger
import java.nio.CharBuffer
import java.security.MessageDigest
import java.security.SecureRandom

class CUIEncryptionUtilsSha512WithSecureRandom : CUIIEncryptionUtils {

    override fun hash(salt: ByteArray, data: CharArray): String {
        val sha512 = MessageDigest.getInstance("SHA-512") // Library uses SHA-512
        // UTF-8 keeps each char whole, while ASCII data stays one byte per char
        val encoded = Charsets.UTF_8.encode(CharBuffer.wrap(data))
        val decoded = ByteArray(salt.size + encoded.remaining()) { i ->
            if (i < salt.size)
                salt[i]
            else
                encoded.get(i - salt.size)
        }
        val digest = sha512.digest(decoded)
        // Zero-padded hex string, two characters per digest byte
        return String.format("%0" + (digest.size shl 1) + "x", BigInteger(1, digest))
    }

    // Generates salt array with size of `sizeInBytes`
    override fun generateSalt(sizeInBytes: Int): ByteArray {
        val random = SecureRandom() // Library uses SecureRandom
        val salt = ByteArray(sizeInBytes)
        random.nextBytes(salt)
        return salt
    }
}
