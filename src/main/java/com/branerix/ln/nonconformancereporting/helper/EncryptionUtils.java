/*
 * Encrypts a string with a fresh random AES-256 key and 12-byte IV in GCM mode, then wraps that
 * key with RSA-OAEP under the embedded public key, so only the holder of the matching private key
 * can recover it. The result packs IV, wrapping transformation name, wrapped key and ciphertext
 * into one length-prefixed buffer, returned as single-line Base64. Any failure is printed and
 * yields null. Plaintext bytes come from the platform default charset.
 */
package com.branerix.ln.nonconformancereporting.helper;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

public class EncryptionUtils {

    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtfzyIAz08a/wWQ7vvxWwpRWjGw1ASuF78LrkbOQt3kdprUoReJjMYQMZjBN/HGT3v72wCyZDWokFkZYmXYmChqkqCK1++52Dvhe2iI7gsHFKOlvVS4QwzNKbSm+FOPMbpASiiYFkh4i6D/97CyKNLOqQOHZmR3X2EinpjOg/csGLRHig5Qf8k9Q4KZqZawFYDXw+bJqMnhqwwDx41VthnEyihjecj0laTqpW2Qqrl2Vq8x9Z57K1TYZ3ohTMg0ZKfwbK7iwi++mIUTtCR/PLds7GJSR1kOerjOYwRglfrPLNwZ/S+teNcFYWOKQRHyixEmBrHhU6O8So1zSyDva9cQIDAQAB";
    private static final int BYTE_SIZE = 1;
    private static final int INT_SIZE = 4;
    private static final String RSA = "RSA";
    private static final String MGF1 = "MGF1";
    private static final String SHA_512 = "SHA-512";
    private static final String AES = "AES";
    private static final String AES_GCM_NOPADDING = "AES/GCM/NoPadding";
    private static final String RSA_ECB_OEAP_WITH_SHA512 = "RSA/ECB/OAEPwithSHA-512andMGF1Padding";

    /**
     * GCM appends a 128-bit (16-byte) tag to the ciphertext, so cipherText is the plaintext length
     * plus 16 bytes.
     */
    private static final int TAG_LENGTH_BIT = 128;
    private static final int KEY_SIZE = 256;
    private static final int IV_LENGTH_BYTE = 12;

    public static String encrypt(String valueToEncrypt) {

        String encryption = null;
        SecureRandom random = new SecureRandom();
        byte[] iv = new byte[IV_LENGTH_BYTE];
        random.nextBytes(iv);
        try {
            final KeyGenerator keyGenerator;
            SecretKey secretKey = null;
            Cipher cipher = null;

            keyGenerator = KeyGenerator.getInstance(AES);
            keyGenerator.init(KEY_SIZE);
            secretKey = keyGenerator.generateKey();

            cipher = Cipher.getInstance(AES_GCM_NOPADDING);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(TAG_LENGTH_BIT, iv));
            byte[] cipherText = cipher.doFinal(valueToEncrypt.getBytes());

            byte[] decodedKey = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(decodedKey);
            KeyFactory keyFactory = KeyFactory.getInstance(RSA);
            PublicKey publicKey = keyFactory.generatePublic(x509EncodedKeySpec);

            cipher = Cipher.getInstance(RSA_ECB_OEAP_WITH_SHA512);
            // The explicit spec uses SHA-512 as the OAEP digest but SHA-1 inside MGF1, with an
            // empty label; the decrypting side must use the same parameters.
            cipher.init(Cipher.ENCRYPT_MODE, publicKey, new OAEPParameterSpec(SHA_512, MGF1, MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));

            byte[] encryptedSecretKey = cipher.doFinal(secretKey.getEncoded());

            // getAlgorithm returns the transformation string given to getInstance, so the receiver
            // learns how the key was wrapped.
            String cipherTransformationName = cipher.getAlgorithm();
            byte[] cipherTransformationNameBytes = cipherTransformationName.getBytes();

            // Layout: IV length byte, IV, name length byte, name, 4-byte key length, wrapped key,
            // ciphertext. The 37-byte name and a 3-byte plaintext (19 bytes of ciphertext) give 74
            // bytes plus the wrapped key length.
            byte[] allBytes = new byte[(2 * BYTE_SIZE) + IV_LENGTH_BYTE + cipherTransformationNameBytes.length + (INT_SIZE) + encryptedSecretKey.length + cipherText.length];

            ByteBuffer special = ByteBuffer.allocate(allBytes.length);
            // Single-byte lengths hold because 12 and 37 fit in a byte; putInt writes the key
            // length big-endian.
            special.put((byte) iv.length);
            special.put(iv);
            special.put((byte) cipherTransformationNameBytes.length);
            special.put(cipherTransformationNameBytes);
            special.putInt(encryptedSecretKey.length);
            special.put(encryptedSecretKey);
            special.put(cipherText);
            encryption = Base64.encodeToString(special.array(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryption;
    }
}
