/*
 * Declares random salt generation of a given byte size, and hashing of a char array with a salt
 * into a String.
 */
package com.branerix.android.commonui.core.encryption

import java.security.NoSuchAlgorithmException

interface CUIIEncryptionUtils {

    fun generateSalt(sizeInBytes: Int): ByteArray

    @Throws(NoSuchAlgorithmException::class)
    fun hash(salt: ByteArray, data: CharArray): String
}
