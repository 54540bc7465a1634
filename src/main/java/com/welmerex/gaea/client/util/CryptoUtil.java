package com.welmerex.gaea.client.util;

import android.content.Context;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) for scripts: text in hex, bytes, and values kept in files with their
 * key in a file of its own.
 */
public class CryptoUtil {

	private static final String AES = "AES/ECB/PKCS5Padding";

	/** A key of 16, 24 or 32 bytes is used as it is; any other is cut or padded with 0 to 16. */
	private static SecretKeySpec keySpec(byte[] key) {
		int n = key.length;
		if (n != 16 && n != 24 && n != 32) {
			key = Arrays.copyOf(key, 16);
		}
		return new SecretKeySpec(key, "AES");
	}

	public static byte[] encryptBytes(byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(AES);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
		return cipher.doFinal(data);
	}

	public static byte[] decryptBytes(byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(AES);
		cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
		return cipher.doFinal(data);
	}

	/** cleartext encrypted with key, as hex. */
	public static String aesEncrypt(String key, String cleartext) throws Exception {
		byte[] data = encryptBytes(key.getBytes("UTF-8"), cleartext.getBytes("UTF-8"));
		StringBuffer sb = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			sb.append(Character.forDigit((data[i] >> 4) & 0xF, 16)).append(Character.forDigit(data[i] & 0xF, 16));
		}
		return sb.toString();
	}

	/** The text of hex data decrypted with key. */
	public static String aesDecrypt(String hex, String key) throws Exception {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(decryptBytes(key.getBytes("UTF-8"), data), "UTF-8");
	}

	/**
	 * Encrypts data into valuePath with the key kept in keyPath; a missing key file gets a new
	 * random key first.
	 */
	public static boolean encryptFile(byte[] data, String keyPath, String valuePath) throws Exception {
		byte[] key = FileUtil.readFile(keyPath, (Context) null);
		if (key == null || key.length == 0) {
			key = new byte[16];
			new SecureRandom().nextBytes(key);
			if (!FileUtil.writeBytes(keyPath, key)) {
				return false;
			}
		}
		return FileUtil.writeBytes(valuePath, encryptBytes(key, data));
	}

	/** Whether valuePath, decrypted with the key in keyPath, holds exactly expected. */
	public static boolean decryptFile(byte[] expected, String keyPath, String valuePath) throws Exception {
		byte[] key = FileUtil.readFile(keyPath, (Context) null);
		byte[] data = FileUtil.readFile(valuePath, (Context) null);
		if (key == null || data == null) {
			return false;
		}
		return Arrays.equals(expected, decryptBytes(key, data));
	}
}
