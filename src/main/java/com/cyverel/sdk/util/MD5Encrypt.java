/*
 * Hashes the UTF-8 bytes of a string with MD5 and writes the 16-byte digest as 32 lowercase hex
 * digits; toHex is shared with the encryption helpers.
 */
package com.cyverel.sdk.util;

import java.security.MessageDigest;

/**
 * MD5摘要，返回32位小写十六进制字符串
 */
public class MD5Encrypt {

	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return toHex(digest);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 字节转为小写十六进制字符串 */
	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking keeps the byte unsigned: (byte) -1 becomes 255 and prints as "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
