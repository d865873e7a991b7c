/*
 * Encrypts and decrypts UTF-8 text with the RC4 stream cipher, carrying ciphertext as lowercase
 * hex. One routine serves both ways, since XOR with the same keystream undoes itself.
 */
package com.cyverel.sdk.util;

/**
 * RC4加解密，密文以十六进制字符串表示
 */
public class RC4_java {

	public static String encry_RC4(String data, String key) {
		try {
			byte[] out = RC4(data.getBytes("UTF-8"), key);
			return MD5Encrypt.toHex(out);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String decry_RC4(String data, String key) {
		try {
			// Two hex digits per byte: "a1ff" gives two bytes; with an odd length the last digit
			// is ignored.
			byte[] in = new byte[data.length() / 2];
			for (int i = 0; i < in.length; i++) {
				in[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(RC4(in, key), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static byte[] RC4(byte[] input, String key) throws Exception {
		// An empty key makes i % k.length throw, which the public methods turn into an empty
		// string.
		byte[] k = key.getBytes("UTF-8");
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		// Key schedule: the key bytes repeat over the 256 swaps and are masked to stay unsigned.
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
			int t = s[i]; s[i] = s[j]; s[j] = t;
		}
		byte[] out = new byte[input.length];
		for (int n = 0, i = 0, j = 0; n < input.length; n++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i]; s[i] = s[j]; s[j] = t;
			// Each output byte depends only on the state, not the input, so the same key gives the
			// same keystream in both directions.
			out[n] = (byte) (input[n] ^ s[(s[i] + s[j]) & 0xff]);
		}
		return out;
	}
}
