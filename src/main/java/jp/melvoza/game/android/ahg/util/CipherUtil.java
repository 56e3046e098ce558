/*
 * Offers two services that share the toHex encoder: AES encryption whose key is the MD5 digest of
 * a key string, and HMAC-SHA256 signatures over request parameters. The signature methods build a
 * message from parameter values only, ordered by key through a TreeMap and, for array values, by
 * sorted value. They then MAC that message with the key's UTF-8 bytes. Ciphertext and signatures
 * both come back as lowercase hex.
 */
package jp.melvoza.game.android.ahg.util;

import android.support.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import jp.melvoza.game.android.ahg.setting.CaBaseSetting;

public final class CipherUtil {
    private static final String UTF8 = "UTF-8";
    private static final String AES = "AES";
    private static final String MD5 = "MD5";
    private static final String HMAC_SHA256 = "HmacSHA256";

    private CipherUtil() {}

    /**
     * Encrypts with a key string made of CaBaseSetting.CAB_APP_ID followed by a fixed literal
     * suffix.
     */
    public static String encryptCabSecretTEST(String data) {
        return encrypt(data, CaBaseSetting.CAB_APP_ID + "YOUR_CAB_SECRET");
    }

    /**
     * 暗号化
     *
     * @param data
     *            入力文字列
     * @param key
     *            暗号化の鍵
     * @return 暗号化した文字列
     */
    public static String encrypt(String data, String key) {
        try {
            SecretKeySpec sks =
                    new SecretKeySpec(generateKey(key), AES);
            // Only the algorithm name is passed, so the mode and padding are the provider's
            // defaults for "AES".
            Cipher cipher = Cipher.getInstance(sks.getAlgorithm());
            cipher.init(Cipher.ENCRYPT_MODE, sks);
            // getBytes() with no argument uses the platform default charset, whereas generateKey
            // names UTF-8; a null data throws NullPointerException, which the catch below does not
            // wrap.
            return toHex(cipher.doFinal(data.getBytes()));
        } catch (NoSuchAlgorithmException | BadPaddingException | InvalidKeyException
                | IllegalBlockSizeException | NoSuchPaddingException
                | UnsupportedEncodingException e) {
            // Every checked crypto or encoding failure becomes an unchecked IllegalStateException,
            // so callers of encrypt declare nothing.
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    /**
     * 暗号化可能なキーを生成する
     *
     * @param key
     *            入力された鍵文字列
     * @return 暗号化キー
     * @throws NoSuchAlgorithmException
     * @throws UnsupportedEncodingException
     */
    private static byte[] generateKey(String key) throws NoSuchAlgorithmException,
            UnsupportedEncodingException {
        // An MD5 digest is always 16 bytes, so a key string of any length yields a 128-bit AES
        // key.
        MessageDigest md = MessageDigest.getInstance(MD5);
        md.reset();
        md.update(key.getBytes(UTF8));
        return md.digest();
    }

    private static final char[] hexCode = "0123456789abcdef".toCharArray();

    private static String toHex(byte[] bs) {
        // Two characters per byte: a 16-byte AES block gives 32 characters, and a 32-byte
        // HMAC-SHA256 result gives 64.
        StringBuilder hex = new StringBuilder(bs.length * 2);

        for (byte b : bs) {
            // The & 0x0F after the shift drops the sign bits Java adds when widening a negative
            // byte. For (byte) 0xAB, b >> 4 is -6, and -6 & 0x0F is 10, giving "a". Then b & 0x0F
            // is 11, giving "b", so the pair is "ab".
            hex.append(hexCode[((b) >> 4) & 0x0F]);
            hex.append(hexCode[b & 0x0F]);
        }
        return hex.toString();
    }

    /**
     * {@link #HMAC_SHA256}を使ったハッシュの生成
     *
     * @param key
     *            APIキー
     * @param param
     *            signatureの素となるリクエストパラメータ
     * @return 生成した署名
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws UnsupportedEncodingException
     */
    public static String createGameApiSignature(@NonNull String key, Map<String, String> param)
            throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
        final StringBuilder paramBuf = new StringBuilder();
        if (null != param) {
            // Copying into a TreeMap orders entries by key, so the same parameters give the same
            // signature whatever the caller's map order; e.g. {b=2, a=1} yields the message "12".
            // A null or empty map signs the empty string.
            final Map<String, String> params = new TreeMap<String, String>(param);
            final Set<Entry<String, String>> entries = params.entrySet();
            for (Entry<String, String> e : entries) {
                // Only values are appended, with no separator between them.
                paramBuf.append(e.getValue());
            }
        }

        // The key is used as its raw UTF-8 bytes, with no digest step as in generateKey;
        // SecretKeySpec rejects an empty key with IllegalArgumentException.
        SecretKeySpec sks = new SecretKeySpec(key.getBytes(UTF8), HMAC_SHA256);

        Mac mac = Mac.getInstance(sks.getAlgorithm());
        mac.init(sks);
        return toHex(mac.doFinal(paramBuf.toString().getBytes(UTF8)));
    }

    /**
     * {@link #HMAC_SHA256}を使ったハッシュの生成。<br>
     * 配列パラメータ用
     *
     * @param key
     *            APIキー
     * @param param
     *            signatureの素となるリクエストパラメータ
     * @return 生成した署名
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws UnsupportedEncodingException
     */
    public static String createGameApiSignatureArray(@NonNull String key, Map<String, String[]> param)
            throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
        final StringBuilder paramBuf = new StringBuilder();
        if (null != param) {
            final Map<String, String[]> params = new TreeMap<String, String[]>(param);
            final Set<Entry<String, String[]>> entries = params.entrySet();
            for (Entry<String, String[]> e : entries) {
                // The array is fetched from the caller's map, not the copy, and Arrays.sort
                // reorders it in place, so the caller's arrays come back sorted; e.g. {k=[b, a]}
                // appends "ab". A null array throws NullPointerException.
                final String[] values = param.get(e.getKey());
                Arrays.sort(values);
                for (String s : values) {
                    paramBuf.append(s);
                }
            }
        }

        SecretKeySpec sks = new SecretKeySpec(key.getBytes(UTF8), HMAC_SHA256);

        Mac mac = Mac.getInstance(sks.getAlgorithm());
        mac.init(sks);
        return toHex(mac.doFinal(paramBuf.toString().getBytes(UTF8)));
    }
}
