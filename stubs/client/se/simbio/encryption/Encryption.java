/*
 * Stand-in for se.simbio.encryption.Encryption (the "encryption" library), which no registry
 * serves. Only what SSODataManager calls: getDefault(key, salt, iv), encryptOrNull, decryptOrNull.
 * Real symmetric encryption with the JDK: an AES-128 key derived from key and salt with
 * PBKDF2-HMAC-SHA1, AES/CBC/PKCS5Padding with the given IV, Base64 text.
 */
package se.simbio.encryption;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {
    private static final int ITERATIONS = 1000;
    private static final int KEY_BYTES = 16;

    private final String key;
    private final byte[] salt;
    private final byte[] iv;

    private Encryption(String key, String salt, byte[] iv) {
        this.key = key;
        this.salt = salt.getBytes(StandardCharsets.UTF_8);
        this.iv = iv.clone();
    }

    public static Encryption getDefault(String key, String salt, byte[] iv) {
        return new Encryption(key, salt, iv);
    }

    /** The Base64 cipher text of the UTF-8 text, or null when it can't be encrypted. */
    public String encryptOrNull(String data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(encrypted);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /** The text back from Base64 cipher text, or null when it isn't this key's cipher text. */
    public String decryptOrNull(String data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(data));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(deriveKey(), "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    /**
     * PBKDF2 (RFC 8018) with HMAC-SHA1, written out because the JDK's PBEKeySpec refuses the empty
     * salt that SSODataManager passes. One 20-byte block covers the 16-byte key.
     */
    private byte[] deriveKey() throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA1");
        byte[] password = key.getBytes(StandardCharsets.UTF_8);
        // HMAC pads its key with zeros, so one zero byte stands for an empty key.
        mac.init(new SecretKeySpec(password.length > 0 ? password : new byte[1], "HmacSHA1"));
        mac.update(salt);
        byte[] u = mac.doFinal(new byte[]{0, 0, 0, 1});
        byte[] block = u.clone();
        for (int i = 1; i < ITERATIONS; i++) {
            u = mac.doFinal(u);
            for (int j = 0; j < block.length; j++) {
                block[j] ^= u[j];
            }
        }
        byte[] derived = new byte[KEY_BYTES];
        System.arraycopy(block, 0, derived, 0, KEY_BYTES);
        return derived;
    }
}
