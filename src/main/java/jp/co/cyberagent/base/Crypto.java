/*
 * Encrypts and decrypts strings with the Cipher transformation the caller names, getDefault
 * supplying AES in CBC mode with PKCS5 padding; encrypt and decrypt both build their Cipher
 * through cipher, so the same key text always yields the same key. The IV travels inside the
 * output, so decrypt needs only the key text and the stored string. A null input passes through as
 * null, and library failures are wrapped in CryptoException.
 */
package jp.co.cyberagent.base;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible text encryption of the files the library keeps: AES with a key made from the key
 * text, a random IV before the cipher text, all in Base64.
 */
final class Crypto {
    private static final String DEFAULT = "AES/CBC/PKCS5Padding";

    private Crypto() {
    }

    static String getDefault() {
        return DEFAULT;
    }

    static String encrypt(String transformation, String key, String plain) throws CryptoException {
        if (plain == null) {
            return null;
        }
        try {
            // Sixteen bytes is the AES block size that CBC needs, and a fresh random IV per call
            // makes equal plain texts encrypt differently.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] cipherText = cipher(transformation, Cipher.ENCRYPT_MODE, key, iv)
                    .doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // With the default transformation, 5 bytes of UTF-8 plain text pad to one 16-byte
            // block, so out holds 16 IV bytes plus 16 cipher bytes, 32 in all.
            byte[] out = Arrays.copyOf(iv, iv.length + cipherText.length);
            System.arraycopy(cipherText, 0, out, iv.length, cipherText.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e);
        }
    }

    static String decrypt(String transformation, String key, String text) throws CryptoException {
        if (text == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            // Text shorter than the IV cannot be valid, and Arrays.copyOf would otherwise zero-pad
            // it into a wrong IV.
            if (in.length < 16) {
                throw new CryptoException(new IllegalArgumentException("too short"));
            }
            byte[] plain = cipher(transformation, Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, 16))
                    .doFinal(in, 16, in.length - 16);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CryptoException(e);
        }
    }

    private static Cipher cipher(String transformation, int mode, String key, byte[] iv) throws GeneralSecurityException {
        // Only the first 16 of the 32 digest bytes are used, so the key is AES-128 whatever the
        // length of the key text; a null key throws NullPointerException.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    static class CryptoException extends Exception {
        CryptoException(Throwable cause) {
            super(cause);
        }
    }
}
