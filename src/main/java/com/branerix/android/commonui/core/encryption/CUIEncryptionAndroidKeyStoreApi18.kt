/*
 * Protects data with an AES key that is never stored in the clear. An RSA key pair is kept in the
 * Android Keystore under the alias, and its public key wraps a random 256-bit AES key. That
 * wrapped key is saved as Base64 in a private SharedPreferences file. The constructor runs
 * createKey, so both keys exist before prepareCipher is called. Each prepareCipher call unwraps
 * the AES key with the private key and returns an AES/CBC cipher built on it.
 */
package com.branerix.android.commonui.core.encryption

import android.content.Context
import android.content.SharedPreferences
import android.security.KeyPairGeneratorSpec
import android.util.Base64
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.SecureRandom
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.security.auth.x500.X500Principal

/**
 * Android Keystore encryption class for devices that use API 18 and above.
 *
 * This implementation acts as follows:
 *
 * Public and private keys are generated and stored in Android Keystore. Public keys encrypt
 * the symmetric AES key and the private keys decrypt it. The symmetric encryption key is stored
 * in a [SharedPreferences], specifically in this format.
 *
 *                                                                          \
 *                                                                           \
 *                                                                            \
 *                                                                             \________
 *                                                                             |        |
 *                                          ________                           |        |
 *                                          |       |                          |        |
 *    ________         _______________      |       |                          |        |
 *    |       |        |             |    \|/      |                          |        |
 *    |       |------->|Cipher       |             |                          |        |
 * / \|/      |        |             |      Shared Preferences/Top Level      |        |
 *  |________/         ---------------                             Algorithm  |        |
 *    Public Key       \ generates             ______________                  |        |
 *   ______            _______________         |            |                  |        |
 *  |      |           |             |         |            |                  |        |
 *  |      |           |Cipher       |------> \|/ Base 64   |                  |        |
 *  |      |           |             |        |  String     |                  |        |
 *  |      |           ---------------         |____________/                  |        |
 *  |      |            \ generates            \ contains                     |        |
 *  |__0___|           ____________________     |____________________          |________|
 *                    |                    |                                    /         /
 *                    |32 byte AES         |                                   /         /
 * / \    \______     |encryption key      |---------------------------------/         /
 *  |     _______\    |                    |                                        /
 *  |    |       /    ----------------------                                       /
 *  |    || Encryption Key                  \ wrapped with                       /
 *  |    |OUTPUT                     _______\__________________________________/
 *  |___O|                          |
 *                                  |
 *
 * @param context [Context]
 * @param alias String representing an alias that's added to the keystore name
 * @param mCommonName Name described in SSL.Certificate
 * @param mAuthority Relevant Authority
 * @param mKeySize Optional: Size of the generated RSA-Keys, this prop is set to 2048 by default
 */
class CUIEncryptionAndroidKeyStoreApi18(context: Context, alias: String,
                                        private val mCommonName: String, private val mAuthority: String,
                                        private val mKeySize: KeySize = KeySize.SIZE_2048) : CUIAndroidKeyStoreEncryptionBase(context) {

    /**
     * [KeySize] describes the size of the key in bit
     *
     * @property size Int, key size in bits
     */
    enum class KeySize(val size: Int) {
        /**
         * Passed to KeyPairGeneratorSpec.setKeySize when a new RSA pair is generated; an existing
         * pair keeps the size it was created with.
         */
        SIZE_2048(2048),
        SIZE_4096(4096)
    }

    /**
     * The preferences file name is fixed; each alias keeps its own entry in it.
     */
    companion object {
        /**
         * Default symmetric algorithm
         */
        private const val SYMMETRIC_ALGORITHM = "AES/CBC/PKCS5Padding"
        /**
         * The type of symmetric encryption the secret key is used with
         */
        private const val SYMMETRIC_TYPE = "AES"
        /**
         * Asymmetric algorithm used
         */
        private const val ASYMMETRIC_ALGORITHM = "RSA/ECB/PKCS1Padding"
        /**
         * Name of shared preferences file for symmetric encryption
         */
        private const val SYMMETRIC_ENCRYPTION_SHARED_PREFERENCES = "Symmetric encryption"
        /**
         * Name of the symmetric key value, wrapped, followed by mAlias
         */
        private const val SYMMETRIC_ENCRYPTION_SYMMETRIC_KEY_WRAPPED_KEY = "Symmetric key"
    }

    /**
     * The "Api18." prefix keeps this class's keystore entry apart from the entry that
     * CUIEncryptionAndroidKeyStoreApi23 creates for the same alias.
     */
    override val mAlias: String = "Api18.$alias"

    override val version: Int = 18

    override fun usesDefaultIv(): Boolean = false

    /**
     * Kotlin runs property initializers and init blocks in declaration order. That means mAlias
     * and the constructor properties are already set when createKey reads them here.
     */
    init {
        createKey()
    }

    override fun createKey() {
        val sharedPreferences = mContext.getSharedPreferences(SYMMETRIC_ENCRYPTION_SHARED_PREFERENCES, Context.MODE_PRIVATE)
        // There are three cases. With no key pair, a new pair and a new AES key are made. With a
        // pair but no stored entry, only the AES key is made. With both present, nothing changes
        // and the existing key stays in use.
        if(!mKeyStore.containsAlias(mAlias)) {
            val start = Calendar.getInstance()
            val end = Calendar.getInstance()
            // The certificate is valid from now until 100 years from now.
            end.add(Calendar.YEAR, 100)

            // The subject is built as "CN=<mCommonName>, O=<mAuthority>", and the serial number is
            // always 1.
            @Suppress("DEPRECATION")
            val spec = KeyPairGeneratorSpec.Builder(mContext)
                    .setKeySize(mKeySize.size)
                    .setAlias(mAlias)
                    .setSubject(X500Principal("CN=$mCommonName, O=$mAuthority"))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start.time)
                    .setEndDate(end.time).build()
            // The "AndroidKeyStore" provider saves the generated pair under mAlias. The private
            // key is later read back through getEntry rather than taken from the returned KeyPair.
            val generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
            generator.initialize(spec)
            generator.generateKeyPair()
            // A fresh pair cannot unwrap any entry made with an earlier public key, so a new AES
            // key is wrapped and saved over it.
            generateAndWrapAESKey(sharedPreferences)
        } else if(!sharedPreferences.contains(SYMMETRIC_ENCRYPTION_SYMMETRIC_KEY_WRAPPED_KEY + mAlias)) {
            generateAndWrapAESKey(sharedPreferences)
        }
    }

    /**
     * Generate the 256 key AES key, encrypt it using the public key and store it.
     */
    private fun generateAndWrapAESKey(preferences: SharedPreferences) {
        val cipher = Cipher.getInstance(ASYMMETRIC_ALGORITHM)
        // The cast needs mAlias to hold a private key entry, which createKey ensures before this
        // runs.
        val entry = mKeyStore.getEntry(mAlias, null) as KeyStore.PrivateKeyEntry
        val certificate = entry.certificate
        cipher.init(Cipher.WRAP_MODE, certificate.publicKey)
        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // following prepareCipher call reads the new entry.
        preferences.edit().putString(SYMMETRIC_ENCRYPTION_SYMMETRIC_KEY_WRAPPED_KEY + mAlias,
                Base64.encodeToString(cipher.wrap(generateEncryptionKey()), Base64.DEFAULT)).apply()
    }

    /**
     * The AES key is unwrapped again on every call and is not cached between calls. The Base64
     * text is decoded and then unwrapped with RSA/ECB/PKCS1Padding.
     */
    override fun prepareCipher(mode: Int, iv: IvParameterSpec?): Cipher {
        val cipher = Cipher.getInstance(ASYMMETRIC_ALGORITHM)
        val entry = mKeyStore.getEntry(mAlias, null) as KeyStore.PrivateKeyEntry
        cipher.init(Cipher.UNWRAP_MODE, entry.privateKey)
        val symmetricKey = cipher.unwrap(
                Base64.decode(mContext.getSharedPreferences(SYMMETRIC_ENCRYPTION_SHARED_PREFERENCES, Context.MODE_PRIVATE).getString
                (SYMMETRIC_ENCRYPTION_SYMMETRIC_KEY_WRAPPED_KEY + mAlias, null), Base64.DEFAULT), SYMMETRIC_ALGORITHM, Cipher.SECRET_KEY)
        val symmetricCipher = Cipher.getInstance(SYMMETRIC_ALGORITHM)
        // With a null iv in encrypt mode, the provider picks a random IV, which the caller can
        // read from the cipher's iv.
        if(iv != null)
            symmetricCipher.init(mode, symmetricKey, iv)
        else
            symmetricCipher.init(mode, symmetricKey)
        return symmetricCipher
    }

    /**
     * Creates a 32 (256 bit) byte [SecretKey] random key that will be the used for the AES symmetric
     * encryption
     */
    private fun generateEncryptionKey(): SecretKey {
        val random = SecureRandom()
        val generator = KeyGenerator.getInstance(SYMMETRIC_TYPE)
        generator.init(256, random)
        return generator.generateKey()
    }
}
