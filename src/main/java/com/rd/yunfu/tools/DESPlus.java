/*
 * Encrypts strings with DES in ECB mode with PKCS5 padding under the fixed key, writes the
 * ciphertext as lowercase hex, and decrypt reverses both steps. The constructor sets up one cipher
 * for each direction. Each call ends with doFinal, which returns the cipher to its initialised
 * state, so the same instance can be reused call after call.
 */
package com.rd.yunfu.tools;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加解密（本地保存的登录密码用），密文为十六进制字符串。密钥固定在本类中。
 */
public class DESPlus {
	private static final byte[] KEY = { 'y', 'F', '2', '0', '1', '6', 'a', 'P' };
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	private final Cipher encryptCipher;
	private final Cipher decryptCipher;

	public DESPlus() throws Exception {
		SecretKeySpec key = new SecretKeySpec(KEY, "DES");
		encryptCipher = Cipher.getInstance(TRANSFORMATION);
		encryptCipher.init(Cipher.ENCRYPT_MODE, key);
		decryptCipher = Cipher.getInstance(TRANSFORMATION);
		decryptCipher.init(Cipher.DECRYPT_MODE, key);
	}

	public String encrypt(String str) throws Exception {
		// Padding brings the UTF-8 bytes up to the next multiple of 8, so a 5-byte string gives 8
		// cipher bytes and 16 hex characters.
		byte[] bytes = encryptCipher.doFinal(str.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Each byte becomes two hex digits, high nibble first; the 0xf masks cancel sign
			// extension, so byte -1 becomes "ff".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	/** 不是本类生成的密文（包括空串）时抛出异常 */
	public String decrypt(String str) throws Exception {
		if (str.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length");
		}
		// Each pair of hex characters forms one byte, so "0aff" gives {0x0a, (byte) 0xff}.
		byte[] bytes = new byte[str.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(str.charAt(2 * i), 16);
			int lo = Character.digit(str.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex");
			}
			bytes[i] = (byte) ((hi << 4) | lo);
		}
		// doFinal rejects input whose length is not a whole number of 8-byte blocks or whose
		// padding does not check out.
		return new String(decryptCipher.doFinal(bytes), "UTF-8");
	}
}
