/*
 * Builds AES keys from label strings and decrypts AES/ECB data with PKCS5 padding.
 */
package io.dcloud.encrypt;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

	public static Key toKey(String label) {
		// Uses the default charset. The label must encode to 16, 24 or 32 bytes, or cipher init
		// throws.
		return new SecretKeySpec(label.getBytes(), "AES");
	}

	public static byte[] decrypt(byte[] data, Key key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		// A wrong key or corrupt data reaches the caller as an exception, unlike
		// CipherUtil.decrypt.
		return cipher.doFinal(data);
	}
}
