/*
 * Converts between Base64 text and bytes, and decrypts AES/CBC data with a string key and IV.
 */
package io.dcloud.encrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {

	public static String encode(byte[] data) {
		// NO_WRAP keeps the output on a single line.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String decryptToString(String base64, String key, String iv) {
		// Runs Base64 decode, then decrypt, then UTF-8. Malformed Base64 throws
		// IllegalArgumentException before any decryption.
		return new String(decrypt(Base64.decode(base64, Base64.NO_WRAP), key, iv), StandardCharsets.UTF_8);
	}

	/** AES/CBC，失败返回 null */
	public static byte[] decrypt(byte[] data, String key, String iv) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// Key and IV bytes use the default charset. The IV must be 16 bytes and the key 16, 24
			// or 32 bytes, or the catch below returns null.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv.getBytes()));
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
