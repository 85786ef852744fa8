/*
 * Keeps an AES key inside the Android Keystore itself, with no wrapped copy in preferences.
 * createKey runs from the constructor and makes the key only if the alias is absent. prepareCipher
 * reads that key and sets up an AES/CBC/PKCS7Padding cipher for the requested mode.
 */
package com.branerix.android.commonui.core.encryption

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

/**
 * Android Keystore encryption class for devices that use API 23 and above.
 *
 * @param context [Context]
 * @param alias String representing an alias that's added to the keystore name
 */
class CUIEncryptionAndroidKeyStoreApi23(context: Context, alias: String) : CUIAndroidKeyStoreEncryptionBase(context){

    companion object {
        /**
         * Symmetric AES CBC default padding
         */
        private const val SYMMETRIC_ALGORITHM = "AES/CBC/PKCS7Padding"
        private const val ALGORITHM = KeyProperties.KEY_ALGORITHM_AES
        private const val BLOCK_MODE = KeyProperties.BLOCK_MODE_CBC
        private const val ENCRYPTION_PADDING = KeyProperties.ENCRYPTION_PADDING_PKCS7
    }
    
    /**
     * The "Api23." prefix separates this class's keystore entry from the one
     * CUIEncryptionAndroidKeyStoreApi18 makes for the same alias.
     */
    override val mAlias: String = "Api23.$alias"

    override val version: Int = 23

    override fun usesDefaultIv(): Boolean = true

    init {
        createKey()
    }

    override fun createKey() {
        if(!mKeyStore.containsAlias(mAlias)) {
            // The key is limited to CBC with PKCS7 padding for encrypt and decrypt. Randomized
            // encryption keeps its default, so in encrypt mode the keystore picks the IV.
            val spec = KeyGenParameterSpec.Builder(mAlias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(BLOCK_MODE)
                    .setEncryptionPaddings(ENCRYPTION_PADDING).build()
            val generator = KeyGenerator.getInstance(ALGORITHM, "AndroidKeyStore")
            generator.init(spec)
            generator.generateKey()
        }
    }

    override fun prepareCipher(mode: Int, iv: IvParameterSpec?): Cipher {
        val cipher = Cipher.getInstance(SYMMETRIC_ALGORITHM)
        // The key material stays in the keystore, and the cipher uses it through the returned
        // handle.
        val symmetricKey = mKeyStore.getKey(mAlias, null) as SecretKey
        if(iv != null)
            cipher.init(mode, symmetricKey, iv)
        else
            cipher.init(mode, symmetricKey)
        return cipher
    }
}
