/*
 * Computes a lowercase hex HMAC-SHA256 signature from an API key and request parameters. Both
 * entry points join only the parameter values, in ascending key order and with no separators, and
 * sign the UTF-8 bytes with the key's UTF-8 bytes. The array variant also sorts each key's values
 * before appending, and a null map signs the empty string.
 */
package jp.melvoza.game.android.purchase.api;

import android.support.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class PurchaseApiSignature {
	private static final String SHA256 = "HmacSHA256";
	private static final String UTF8 = "UTF-8";
	
	private PurchaseApiSignature() {}
	
	/**
	 * Two hex digits per byte, high nibble first; masking with 0xF drops sign extension, so byte
	 * -1 (0xFF) gives "ff", and a 32-byte HMAC yields 64 characters.
	 */
	private static String toHex(byte[] binary) {
		StringBuilder r = new StringBuilder(binary.length * 2);
		for (byte b : binary) {
			r.append(hexCode[(b >> 4) & 0xF]);
			r.append(hexCode[(b & 0xF)]);
		}
		return r.toString();
	}

	private static final char hexCode [] = "0123456789abcdef".toCharArray();
	
	public static String createGameApiSignature(@NonNull String apikey, Map<String, String> params) 
																			throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
		StringBuilder paramBuilder = new StringBuilder();
		if (params != null) {
			// ソート(キー)
			TreeMap<String, String> sortedParams = new TreeMap<String, String>(params);
			// リスト作成(キー順)
			for (Map.Entry<String,String> entry : sortedParams.entrySet()) {
				// Keys are left out, so {"b":"2","a":"1"} signs the text "12".
				paramBuilder.append(entry.getValue());
			}
		}

		// ハッシュ値の作成
		SecretKeySpec key = new SecretKeySpec(apikey.getBytes(UTF8), SHA256);
		Mac mac = Mac.getInstance(key.getAlgorithm());
		mac.init(key);
		byte[] hmac = mac.doFinal(paramBuilder.toString().getBytes(UTF8));
		return toHex(hmac);
	}

	public static String createGameApiSignatureArray(@NonNull String apikey, Map<String, String[]> params)
																			throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
		StringBuilder paramBuilder = new StringBuilder();
		if (params != null) {
			// ソート(キー)
			TreeMap<String, String[]> sortedParams = new TreeMap<String, String[]>(params);
			// リスト作成(キー順)
			for (Map.Entry<String,String[]> entry : sortedParams.entrySet()) {
				String[] array = params.get(entry.getKey());
				// Sorts the caller's own array in place, since it is taken from the passed map;
				// values follow natural String order, so ["b","a"] adds "ab".
				Arrays.sort(array);
				for (String val : array) {
					paramBuilder.append(val);
				}
			}
		}

		// ハッシュ値の作成
		SecretKeySpec key = new SecretKeySpec(apikey.getBytes(UTF8), SHA256);
		Mac mac = Mac.getInstance(key.getAlgorithm());
		mac.init(key);
		byte[] hmac = mac.doFinal(paramBuilder.toString().getBytes(UTF8));
		return toHex(hmac);
	}
}
